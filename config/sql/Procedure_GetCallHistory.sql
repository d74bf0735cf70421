{call Procedure_GetCallHistory(?,?)}
