/*
 * Extends Throwable directly, not Exception, yet the compiler still treats it as checked.
 */
package Exceptions;

public class FolderException extends Throwable{
	
	public FolderException(){
		super();
	}
	
	public FolderException(String s){
		super(s);
	}
	
}
