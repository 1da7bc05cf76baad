/*
 * Checked exception carrying one Status, whose only value is NOT_FOUND, set at construction and
 * read back with getStatus.
 */
package com.obvizo.mygoodbarber.common.exceptions;

public class ApiException extends Exception
{
	public enum Status
	{
		NOT_FOUND
	}

	private static final long serialVersionUID = -68219175945897846L;

	private Status status;

	public ApiException(Status aStatus)
	{
		status = aStatus;
	}
	
	public Status getStatus()
	{
		return status; 
	}
}
