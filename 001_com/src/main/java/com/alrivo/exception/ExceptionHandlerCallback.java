package com.alrivo.exception;

/**
 * Implemented by the application. Exactly one method runs per handled exception, chosen by the
 * overrider's final result.
 */
public interface ExceptionHandlerCallback<Type>
{
	/**
	 * Call back invoked in case an Ignored Exception  is received from Target.
	 * 
	 * @param context Context Object given to the handler
	 * @param payload Information sent along with this Exception
	 */
	public void onIgnoredException(Type context, Object payload);

	/**
	 * Call back invoked in case an Non Ignored Exception is received from Target.
	 * 
	 * @param context Context Object given to the handler
	 * @param payload Information sent along with this Exception
	 */
	public void onNonIgnoredException(Type context, Object payload);

}
