package app.modbus.codec;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class is used to route request PDUs to the appropriate processor based
 * on the slave ID.
 */
public final class RequestRouter
{
    private final List handlers;

    public RequestRouter()
    {
        handlers = new LinkedList();
    }

    public final void addHandler(SlaveProcessor handler)
    {
        handlers.add(handler);
    }

    public final void removeHandler(SlaveProcessor handler)
    {
        handlers.remove(handler);
    }

    public final void clearHandlers()
    {
        handlers.clear();
    }

    /**
     * Looks at the slave ID of the request PDU and checks if that is being
     * handled by any of the slave processors. If so, then get that handler to
     * handle the PDU. A broadcast is passed to every handler and then
     * performed directly.
     *
     * @param request
     *            Raw PDU request.
     * @return Real PDU response to be returned.
     * @throws ModbusException
     *             if no handler serves the slave ID
     */
    public final Response route(RawResponse request) throws ModbusException
    {
        int slave = request.getUnitId();
        // With no handlers, a broadcast goes straight to request.process() and any other ID is
        // rejected with S101.
        for (Iterator iter = handlers.iterator(); iter.hasNext();)
        {
            SlaveProcessor handler = (SlaveProcessor) iter.next();

            // Broadcast messages are sent to every handler
            if (slave == 0)
            {
                // Slave ID 0 is the Modbus broadcast address. Each handler's response is discarded
                // and its ModbusException ignored, so one failing handler does not stop the
                // others. The reply is whatever request.process() returns afterwards.
                try
                {
                    handler.processRequest(request);
                }
                catch (ModbusException ex)
                {
                }
                continue;
            }

            // With duplicate slave IDs, the first handler added answers and later ones never see
            // the request.
            if (slave != handler.getSlaveId())
                continue;

            // Have the handler process the given request
            return handler.processRequest(request);
        }

        // If this was a broadcast, then respond by performing the request
        if (slave == 0)
            return request.process();

        // If we made it this far, this is an error
        throw new ModbusException(10, "S101", "No such slave ID");
    }
}
