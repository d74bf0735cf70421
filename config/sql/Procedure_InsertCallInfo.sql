{call Procedure_InsertCallInfo(?)}
