/*
 * Subclass of NotSelectedException, so a handler for that parent also catches it.
 */
package Exceptions;

public class NoFilesSelectedException extends NotSelectedException{
	
	public NoFilesSelectedException(){
		super();
	}
	
	public NoFilesSelectedException(String message){
		super(message);
	}
	
}
