/*
 * Copies bytes in one direction between two sockets until the source reaches end of stream, then
 * half-closes both. Only one direction is copied per call, and read blocks, so full-duplex
 * forwarding takes a second call with the sockets swapped, run on its own thread.
 */
package com.welrovio.common.service

import java.io.IOException
import java.net.Socket

class SocketThread {
    companion object {
        // Copies everything read from aClient to bClient, then shuts down both directions.
        fun relay(aClient: Socket, bClient: Socket) {
            try {
                val aInput = aClient.getInputStream()
                try {
                    val aOut = bClient.getOutputStream()
                    try {
                        val buff = ByteArray(4096)
                        var read: Int
                        do {
                            // Blocks until data arrives. It returns -1 at end of stream, which
                            // ends the loop.
                            read = aInput.read(buff)
                            if (read > 0) {
                                aOut.write(buff, 0, read)
                                // Flushing only when no more input is waiting batches bursts
                                // together but still pushes data out once the source goes quiet.
                                if (aInput.available() < 1) aOut.flush()
                            }
                        } while (read >= 0)
                    } finally {
                        // The finally blocks run even when copying throws. The output to b is shut
                        // down first, then the input from a, and only after that is the
                        // IOException caught below.
                        if (!bClient.isOutputShutdown) {
                            bClient.shutdownOutput()
                        }
                    }
                } finally {
                    if (!aClient.isInputShutdown) {
                        aClient.shutdownInput()
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
