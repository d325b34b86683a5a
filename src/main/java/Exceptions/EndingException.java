/*
 * Checked Exception subclass with empty and message constructors, holding no extra state.
 */
package Exceptions;

public class EndingException extends Exception{
	
	public EndingException(){
		super();
	}
	
	public EndingException(String s){
		super(s);
	}

}
