package com.zenrevio.billing;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and possibly a
 * message (String). You can get those by calling
 * {@link #getResponse} and {@link #getMessage()}, respectively. You
 * can also inquire whether a result is a success or a failure by
 * calling {@link #isSuccess} and {@link #isFailure()}.
 */
public class IabResult {
	/** Response code */
    int mResponse;
    /** Response message */
    String mMessage;
    
    /**
     * Creates a new IabResult object from response code and message.
     * 
     * @param response Response code.
     * @param message Response message.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        // A null, empty or whitespace-only message falls back to the code's description alone. Any
        // other message gets that description appended in parentheses.
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        }
        else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
    }
    
    /**
     * Returns the response code.
     * 
     * @return Response code.
     */
    public int getResponse() { 
    	return mResponse; 
    }

    /**
     * Returns the response message.
     * 
     * @return Response message.
     */
    public String getMessage() { 
    	return mMessage; 
    }
    
    /**
     * Returns if the response is successful.
     * 
     * @return True if successful, otherwise false.
     */
    public boolean isSuccess() { 
    	// Only code 0 counts as success. Every other code, negative ones included, is a failure.
    	return mResponse == 0; 
    }

    /**
     * Returns if the response is failure.
     * 
     * @return True if failed, otherwise false.
     */
    public boolean isFailure() { 
    	return !isSuccess(); 
    }
    
    @Override
    public String toString() { 
    	return "IabResult: " + getMessage(); 
    }
}
