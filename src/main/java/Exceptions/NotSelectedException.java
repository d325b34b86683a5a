/*
 * Common Throwable parent of the not-selected exceptions, with an optional message.
 */
package Exceptions;

public class NotSelectedException extends Throwable{
	
	public NotSelectedException(){
		super();
	}
	
	public NotSelectedException(String message){
		super(message);
	}

}
