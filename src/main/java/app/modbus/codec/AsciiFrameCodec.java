/*
 * Encodes and decodes Modbus ASCII frames: a ':' start, then the unit id, function code and data
 * bytes as two uppercase hex characters each, a two-character LRC, and finally CR and a line feed.
 * writeFrame builds the whole frame in one buffer and writes it with a single call. readFrame
 * reads one byte at a time through a three-state machine that skips leading noise, restarts on a
 * stray ':' and ends at CR followed by LF or the alternative terminator. It then checks length,
 * hex characters, LRC and PDU size before building a RawResponse, and reports each rejection to
 * the listener with a message id before throwing.
 */
package app.modbus.codec;

import java.io.IOException;
import java.io.InterruptedIOException;

import app.comm.Connection;
import app.comm.ReadTimeoutException;
import app.modbus.error.ErrorHandler;

public class AsciiFrameCodec implements FrameProtocol
{
  // LF value sent as the final frame byte
  private int lineFeed = '\n';

  // Alternative terminator also accepted after the CR
  private int terminator = '\n';

  /**
   * Being volatile, a value set from another thread is seen by the next read; readTimeout applies
   * to the first byte of a frame and byteTimeout to each byte after it.
   */
  private volatile int readTimeout = 1000;
  private volatile int byteTimeout = 100;

  /**
   * Largest PDU that readFrame accepts, counting the function code byte plus the data.
   */
  private int maxPduSize = 65534;

  public final void writeFrame (Connection tMedium, 
                                DebugLogger listener,
                                AsciiMessage message) throws IOException
  {
    byte[] data = message.getData();

    // The size is ':' (1) + unit id (2) + function code (2) + 2 per data byte + LRC (2) + CR and
    // LF (2), so 3 data bytes give 15.
    byte frame[] = new byte[data.length * 2 + 9];

    int bytesEncoded = 0;
    int offset = 0;

    frame[offset++] = ':';
    // The LRC is the running sum of the unsigned byte values; only its low 8 bits matter.
    int lrc = 0;

    bytesEncoded += writeHexByte ((byte) message.getUnitId(),
                                  frame, offset);

    offset += 2;
    lrc += bytesEncoded;

    bytesEncoded = writeHexByte ((byte) message.getFunctionCode(),
                                 frame, offset);

    offset += 2;
    lrc += bytesEncoded;

    for (int ch = 0; ch < data.length; ch++)
      {
        bytesEncoded = writeHexByte (data[ch],
                                     frame, offset);

        offset += 2;
        lrc += bytesEncoded;
      }

    // Negating the sum makes unit + function + data + checksum a multiple of 256. Example: unit
    // 0x01, function 0x03 and no data give a sum of 4; (byte) -4 is 0xFC, sent as "FC", and 1 + 3
    // + 252 = 256.
    bytesEncoded = writeHexByte ((byte) (-lrc), frame, offset);
    offset += 2;

    frame[offset++] = '\r';
    frame[offset] = (byte) lineFeed;

    tMedium.write (frame, 0, frame.length);
  }

  public final AsciiMessage readFrame (Connection tMedium,
                                       DebugLogger listener, 
                                       boolean responseEx, 
			               ErrorHandler mode) 
       throws IOException, InterruptedException
  {
    byte[] frameData = new byte[131075];

    FrameState state = FrameState.start;

    int inputLength = 0;
    boolean firstByte = true;

    while (state != FrameState.done)
      {
        // When the buffer fills, the message is S301 if no ':' has been seen yet and S309
        // otherwise; the buffer is then emptied but the state is kept, so reading goes on.
        if (inputLength == frameData.length)
          {
	    String reason;
	    String messageId;

	    if (state == FrameState.start)
	      {
		reason = "No ':' at start of message";
		messageId = "S301";
	      }
            else
              {
		reason = "Message too long (> " + frameData.length + 
  		         " bytes)";

		messageId = "S309";
	      }

            AsciiMessage.report (listener, messageId, reason, 
                                 frameData, 0, inputLength); 

            // Ensures error isn't repeated!
            inputLength = 0;
          }

        try
          {
            // The first byte waits for the full read timeout, the
            // following ones only for the byte timeout.

	    tMedium.read (frameData, inputLength, 1, 
		                       firstByte ? readTimeout : byteTimeout);

            firstByte = false;
          }
        catch (InterruptedIOException cause)
          {
	    // A timeout before any byte arrives is passed up unchanged, so no frame has started; once
	    // bytes are held, it is reported and turned into a ReadTimeoutException.
	    if (inputLength == 0)
	      throw (cause);
	    else
	      {
	        String reason;
	        String messageId; 

	        if (state == FrameState.start)
	          {
		    reason = "No ':' at start of message";
		    messageId = "S301";
	          }
	        else
	          {
		    reason = "Incomplete message";
		    messageId = "S301";
	          }
 
		AsciiMessage.report (listener, messageId, reason, 
                                     frameData, 0, inputLength); 

	        throw new ReadTimeoutException (messageId, reason);
	      }
          }

	// Else the byte was read OK.
        int nextByte = frameData[inputLength++] & 0xFF;

        switch (state)
          {
            case start:
              if (nextByte == ':')
                {
                  // If there were leading characters at the start of frame,
                  // remove them and report the problem.

                  if (inputLength > 1)
                    {
		      String reason = "No ':' at start of message";
		      AsciiMessage.report (listener, "S301", reason,
                                           frameData, 0, inputLength - 1); 

                      frameData[0] = (byte) nextByte;
                      inputLength = 1;
                    }

                  state = FrameState.inBody;
                }

              break;
            case inBody:
              if (nextByte == '\r')
                {
                  state = FrameState.crRead;
                }
              else if (nextByte == ':')
                {
		  // The bytes before the new ':' are reported and dropped; setting the length to 1 keeps a
		  // ':' at index 0 as the start of the new frame.
		  String reason = "':' in middle of message";
		  AsciiMessage.report (listener, "S302", reason, 
                                       frameData, 0, inputLength - 1); 

                  inputLength = 1;
                }

              break;
            case crRead:
              // CR followed by LF or the alternative terminator completes the frame; a ':'
              // restarts the body, and any other byte discards everything so the reader waits for
              // a fresh ':'.
              if (nextByte != lineFeed && nextByte != terminator)
                {
                  if (nextByte == ':')
                    {
		      String reason = "':' in middle of message";
		      AsciiMessage.report (listener, "S302", reason, 
                                           frameData, 0, inputLength - 1); 

                      // Same issue as above - could be a new message.

                      inputLength = 1;
                      state = FrameState.inBody;
                    }
		  else
		    {
		      String reason = "LF terminator missing";
		      AsciiMessage.report (listener, "S303", reason, 
                                           frameData, 0, inputLength); 

                      inputLength = 0;    // Equivalent to a discard.

                      // But goes into start state, disregarding ':'

                      state = FrameState.start;
		    }
                }
	      else
		{
                  state = FrameState.done; // converts to binary now
		}

              break;
          }
      }
  
    // Nine is the smallest frame: ':', unit id, function code and LRC at two characters each, then
    // CR and LF.
    if (inputLength < 9)
      {
        String sMessage = "Message too short (" + inputLength + " bytes)";

        AsciiMessage.report (listener, "S304", sMessage, 
                             frameData, 0, inputLength);

        throw new ReadTimeoutException ("S304", sMessage);
      }    

    // A valid frame has 2n + 9 characters for n data bytes, which is always odd.
    if ((inputLength & 1) == 0)
      {
        String sMessage = "Invalid message length (" + inputLength +
                          " bytes) - should be odd";
        AsciiMessage.report (listener, "S305", sMessage, 
                             frameData, 0, inputLength);

        throw new ReadTimeoutException ("S305", sMessage);
      }

    // Every character between ':' and CR, index 1 to inputLength - 3, is checked here, so
    // readHexByte below only sees hex digits.
    for (int ch = 1; ch < inputLength - 2; ch++)
      if (Character.digit ((char) frameData[ch], 16) < 0)
        {
          String sMessage = "Non-hex character in message";
          AsciiMessage.report (listener, "S306", sMessage, 
                               frameData, 0, inputLength);

          throw new ReadTimeoutException ("S306", sMessage);
        }

    int pos = 1;
    int lrc = 0;
    int functionCode = 0;
    int unitId = readHexByte (frameData, pos);
    lrc += unitId;
    pos += 2;

    functionCode = readHexByte (frameData, pos);
    lrc += functionCode;
    pos += 2;

    // Example: an inputLength of 15 gives (15 - 9) / 2 = 3 data bytes.
    byte[] data = new byte[(inputLength - 9) / 2]; // data of the frame

    for (int i = 0; i < data.length; i++)
      {
        data[i] = (byte) readHexByte (frameData, pos);
        // data[i] is signed, so a value above 127 adds a number that differs from the unsigned
        // value by 256; the low 8 bits of lrc stay the same.
        lrc += data[i];
        pos += 2;
      }

    // Adding the received checksum makes a correct frame sum to a multiple of 256, for example 1 +
    // 3 + 0xFC = 256.
    int checksum = readHexByte (frameData, pos);
    pos += 2;
    lrc += checksum;

    // LRC must be zero at this point. Beware strange logic!!
    if ((lrc & 255) != 0)
      {
        String sMessage = "Invalid LRC";
        AsciiMessage.report (listener, "S307", sMessage, 
                             frameData, 0, inputLength);

        throw new ReadTimeoutException ("S307", sMessage);
      }

    // Check on total size, dependent on protocol:-
    if (data.length + 1 > maxPduSize)  // "+ 1" for function code
      {
        String sMessage = "PDU size (" +  (data.length + 1) +
                          " bytes) exceeds maximum (" +
                          maxPduSize + " bytes)";

        AsciiMessage.report (listener, "S308", sMessage, 
                             frameData, 0, inputLength);

        throw new ReadTimeoutException ("S308", sMessage);
      }

    return new RawResponse (unitId,              // address
                            functionCode,        // function code
                            -1,                  // no transaction id
                            data);
  }

  /**
   * Returning false makes AsciiTransaction.send read off and report any pending input before each
   * response.
   */
  public final boolean allowsQueuedRequests()
  {
    return false;
  }

  private static byte toHexChar (byte binaryByte)
  {
    // The &= keeps only the low nibble, which maps to '0' to '9' or uppercase 'A' to 'F'.
    if ((binaryByte &= (byte) 15) < 10)
      return (byte) ('0' + binaryByte);
    else
      return (byte) ('A' + (binaryByte - 10));
  }

  private int writeHexByte (byte binaryByte,
                             byte[] buffer, int offset)
  {
    // The >>> shifts the sign-extended int, but toHexChar keeps only the low nibble, so 0x9C still
    // gives '9' then 'C'.
    buffer[offset] = toHexChar ((byte) (binaryByte >>> 4));
    buffer[offset + 1] = toHexChar (binaryByte);

    // Returns the unsigned value so that callers can add it straight into the LRC.
    return binaryByte & 255;
  }

  private static int hexDigitValue (int hexDigit)
  {
    // Both cases of letter are accepted; the fallback of 0 is reached only for non-hex input,
    // which readFrame's check rules out beforehand.
    if (hexDigit >= '0' && hexDigit <= '9')
      return (hexDigit - '0');

    if (hexDigit >= 'A' && hexDigit <= 'F')
      return ((hexDigit - 'A') + 10);

    if (hexDigit >= 'a' && hexDigit <= 'f')
      return ((hexDigit - 'a') + 10);

    assert (false);
    return 0;
  }

  private int readHexByte (byte[] hexStringData, int offset)
  {
    // There isn't a check in this routine for valid characters.

    return (hexDigitValue (hexStringData[offset]) << 4 | 
            hexDigitValue (hexStringData[offset + 1]));
  }
}
