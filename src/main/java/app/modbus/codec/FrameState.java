package app.modbus.codec;

/**
 * States of reading an ASCII frame.
 */
enum FrameState
{
    start, inBody, crRead, done
}
