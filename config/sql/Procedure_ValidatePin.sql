{call Procedure_ValidatePin(?,?,?)}
