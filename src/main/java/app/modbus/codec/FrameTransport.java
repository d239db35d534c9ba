package app.modbus.codec;

import java.io.IOException;
import java.io.InterruptedIOException;
import app.comm.Connection;
import app.comm.ConnectionClosedException;
import app.comm.ReadTimeoutException;
import app.modbus.error.ErrorHandler;

/**
 * Modbus RTU framing protocol.
 */
public class FrameTransport implements FrameProtocol {

   /** The initial character time-out. */
   private volatile int firstByteTimeout;

   /** The inter-character time-out. */
   private volatile int interByteTimeout;

   /** The largest PDU size that is allowed. */
   private int maxPduLength;

   /** Verbose flag. */
   private boolean verbose;

   /**
    * Public constructor.
    */
   public FrameTransport() {
      firstByteTimeout = 1000;
      interByteTimeout = 100;
      maxPduLength = 65534;
      verbose = false;
   }

   /**
    * Send a message.
    *
    * @param   connection  connection to send over
    * @param   log         debug logger (not used)
    * @param   message     the message to send
    * @throws  ConnectionClosedException if there is no connection
    * @throws  IOException if a network error occurs
    */
   @Override
   public final void writeFrame(final Connection connection, DebugLogger log,
    final AsciiMessage message) throws IOException {

      if (connection == null)
         throw new ConnectionClosedException("I100", "Connection closed");

      // build the frame
      byte[] data = message.getData();
      // The four extra bytes are the unit id, the function code and the two CRC bytes.
      byte[] buffer = new byte[data.length + 4];

      // write unit identifier
      buffer[0] = (byte)message.getUnitId();

      // write function code
      buffer[1] = (byte)message.getFunctionCode();

      // write data
      System.arraycopy(data, 0, buffer, 2, data.length);

      // append CRC
      final int crc = computeCrc(buffer, 0, data.length + 2);
      // The CRC is sent low byte first. parseFrame reads it back in the same order.
      buffer[data.length + 2] = (byte)crc;
      buffer[data.length + 3] = (byte)(crc >> 8);

      // send message
      connection.write(buffer, 0, buffer.length);
   }

   /**
    * Receive a message.
    *
    * @param   connection  connection to receive from
    * @param   log         an optional debug stream to log erroneous data to
    * @param   direct      not used; frames are always decoded as raw responses
    * @param   errHandler  error handler (not used)
    * @return  the received message
    * @throws  IOException if a network error occurs
    * @throws  InterruptedException if interrupted while waiting for a message
    */
   @Override
   public final AsciiMessage readFrame(final Connection connection,
    DebugLogger log, boolean direct, ErrorHandler errHandler) throws IOException, InterruptedException {

      // mark[i] is the buffer offset where read i started, and mark[n] is the end of received
      // data. Every read returns at least one byte, so the marks strictly increase and mark[n] >=
      // n.
      byte[] buffer = new byte[65537];
      int[] mark = new int[buffer.length];
      String trap = null;
      String code = null;
      mark[0] = 0;

      // read loop
      int n = 0;
      for (;;) {
         assert n < mark.length;
         assert mark[n] >= n;

         // check for message overrun
         if (mark[n] >= buffer.length) {
            trap = "Message too long (> " + buffer.length + " bytes)";
            code = "S503";
            break;
         }

         // wait for data
         int r;
         try {
            // Only the first read waits firstByteTimeout. Later reads wait interByteTimeout, and a
            // gap that long ends the frame.
            r = connection.read(buffer, mark[n], buffer.length - mark[n],
             n == 0 ? firstByteTimeout : interByteTimeout);
         }
         catch (InterruptedIOException e) {

            // keep silence during message overruns
            if (trap != null || n != 0)
               break;
            // A timeout before any byte arrives is passed on unchanged. After data has arrived, a
            // timeout ends the frame instead.
            throw e;
         }
         assert r > 0;

         // adjust the read mark
         assert n + 1 < mark.length;
         mark[n + 1] = mark[n] + r;
         ++n;
         assert n < mark.length;
         assert mark[n] >= n;

         // check for PDU overrun
         if (mark[n] - 3 > maxPduLength) {
            trap = "PDU size (" + (mark[n] - 3) +
             " bytes) exceeds maximum (" + maxPduLength + " bytes)";
            AsciiMessage.logBadFrame(log, code = "S504", trap, buffer, 0, mark[n]);
            throw new ReadTimeoutException("S504", trap);
         }

         // try to decode what is received thus far
         for (int i = 0; i < n; ++i) {
            try {
               final AsciiMessage am = parseFrame(
                buffer, mark[i], mark[n] - mark[i], true);

               // another message was erroneous: write log
               if (i != 0) {
                  trap = "Invalid CRC";
                  AsciiMessage.logBadFrame(log, code = "S501", trap, buffer, 0, mark[i]);
               }
               return am;
            }
            catch (CrcException e) {
               trap = e.getMessage();
               // Only the last failure is kept, and it is what the final report uses.
               code = e.getCode();
            }
         }
      }

      // no valid message could be decoded
      if (trap == null) {
         trap = "Invalid CRC";
         code = "S501";
      }
      if (n != 0)
         AsciiMessage.logBadFrame(log, code, trap, buffer, 0, mark[n]);
      throw new ReadTimeoutException(code, trap);
   }

   /**
    * Tell whether requests may be queued on the connection.
    *
    * @return  always false for this protocol
    */
   @Override
   public final boolean allowsQueuedRequests() {
      return false;
   }

   /**
    * Parse a message from a byte stream.
    *
    * @param   buffer    buffer containing a message
    * @param   offset    offset in buffer
    * @param   length    number of relevant bytes in buffer
    * @param   direct    true if raw (non-framed) access is required
    * @return  decoded message
    * @throws  CrcException if the message is too short, its CRC is not
    *          valid or it does not validate
    */
   private AsciiMessage parseFrame(
    byte[]         buffer,
    int            offset,
    final int      length,
    final boolean  direct)
    throws CrcException
   {
      // check packet size
      if (length < 4)
         throw new CrcException(
          this, "S502", "Message too short (" + length +
          " bytes)");

      // verify CRC
      final int crcMsg = (buffer[offset + length - 1] & 0xff) << 8 |
       buffer[offset + length - 2] & 0xff;
      final int crcComputed = computeCrc(buffer, offset, length - 2);
      if (crcMsg != crcComputed)
         throw new CrcException(
          this, "S501", "Invalid CRC");

      // extract message parameters
      final int uid = buffer[offset] & 0xff;
      final int fc = buffer[offset + 1] & 0xff;
      final PduData pdu = new PduData();
      pdu.write(buffer, offset + 2, length - 4);

      AsciiMessage msg = null;
      if (direct)
         msg = new RawResponse(uid, fc, -1, pdu.toByteArray());
      else
         if ((fc & 0x80) == 0 || length <= 4) // response or header only
            msg = new Response(uid, fc, -1, pdu.toByteArray());
         else
            msg = new ExceptionResponse(uid, fc, -1, buffer[offset + 2] & 0xff);

      // validate message
      try {
         msg.validate(false);
      }
      catch (ModbusException e) {
         // Validation errors are rethrown as CrcException so readFrame treats them like a bad CRC
         // and keeps trying other start offsets.
         throw new CrcException(this, e.getCode(), e.getDescription());
      }
      return msg;
   }

   /**
    * Compute a CRC code.
    *
    * @param   buffer   data buffer
    * @param   offset   start of data
    * @param   count    number of bytes to scan for CRC
    * @return  the CRC code
    */
   private static int computeCrc(byte[] buffer, int offset, int count) {
      // This is the Modbus CRC-16: start value 0xFFFF and the reflected polynomial 0xA001,
      // processed least significant bit first.
      int crc = 0xffff;
      while (count-- > 0) {
         crc ^= buffer[offset++] & 0xff;
         for (int bit = 0; bit < 8; ++bit)
            if ((crc & 1) != 0) {
               crc >>= 1;
               crc ^= 0xa001;
            }
            else
               crc >>= 1;
      }
      return crc;
   }
}
