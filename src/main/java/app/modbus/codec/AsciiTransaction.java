/*
 * Reads frames and writes responses over one connection through a FrameProtocol, logging each
 * message to an optional listener. receive and send both lock the connection object, so the two
 * never interleave with each other on it. When responding is false, send holds back replies to
 * broadcast unit 0 and exception responses with code 10 or 11, and reports them instead.
 */
package app.modbus.codec;

import java.io.IOException;

import app.comm.Connection;
import app.modbus.error.ErrorHandler;

public final class AsciiTransaction
{
  private final Connection port;
  private final FrameProtocol codec;

  /**
   * When false, send holds back the cases handled below; when true, every response is written.
   */
  private boolean responding;

  // Mode handler for the transaction

  private final ErrorHandler mode;

  // Logger for the transaction

  private DebugLogger listener;

  public AsciiTransaction (Connection port,
                           FrameProtocol codec,
                           boolean responding,
			   ErrorHandler mode)
  {
    this.port = port;
    this.codec = codec;

    this.responding = responding;

    // The supplied mode handler is not used.
    this.mode = null;
  }

  public final void setListener (DebugLogger newListener)
  {
    listener = newListener;  // Discards old
  }

  public final RawResponse receive() 
        throws IOException, InterruptedException
  {
    // Locking the port object makes a receive wait for any send in progress on the same
    // connection, and the other way round.
    synchronized (port)
      {
        AsciiMessage newResponse = codec.readFrame
                                     (port, listener,
                                      true, mode);

	newResponse.logReceived (listener);

	// The cast holds for AsciiFrameCodec, whose readFrame returns a RawResponse.
	return (RawResponse) newResponse;
      }
  }

  public final void send (Response pdu)
    throws IOException
  {
    synchronized (port)
      {
        // For codecs without queued requests, such as AsciiFrameCodec, bytes already waiting are
        // read off and reported as S401 so they aren't taken as part of the next frame.
        if (!codec.allowsQueuedRequests())
          {
            // Any data received before the response is sent is
            // reported as unexpected.
            
            byte[] garbage;
	    
	    if ((garbage = port.readAvailable()) != null)
	    {
	      AsciiMessage.report (listener, "S401", "Unexpected", 
                                   garbage, 0, garbage.length); 
	    }
          }

        if (!responding)
          {
            // Responses to broadcast requests (address 0) are
            // not transmitted.
  
            if (pdu.getUnitId() == 0)
              {
                // For a broadcast, any exception other than code 11 is reported; in every case
                // S402 is logged and nothing is written.
                if (pdu instanceof ExceptionResponse)
                  {
                    ExceptionResponse exceptionPdu =
                                      (ExceptionResponse) pdu;
    
                    // Report the exception unless it is the
                    // gateway target code.
    
                    if (exceptionPdu.getExceptionCode () != 11)
  		    exceptionPdu.reportException (listener);
                  }

		AsciiMessage.report (listener, "S402", "Response not sent: Request was broadcast");
                return;
              }
    
            // Exception 10 or 11 responses are reported but not sent.
            
            if (pdu instanceof ExceptionResponse)
              {
                ExceptionResponse  exceptionPdu =
                                 (ExceptionResponse) pdu;
              	
                int exceptionCode = exceptionPdu.getExceptionCode();
  		// Outside a broadcast, codes 10 and 11 are reported and logged as S403 instead of being
  		// sent; other exceptions and normal responses fall through and are written.
  		if (exceptionCode == 10 || exceptionCode == 11) 
  		  {
                    exceptionPdu.reportException (listener);

		    AsciiMessage.report (listener, "S403", "Response not sent: Exception 10/11");
                    return;
  		  }
              }
          }

	pdu.logSent (listener);

        codec.writeFrame (port, listener, 
			  pdu);
    }
  }
}
