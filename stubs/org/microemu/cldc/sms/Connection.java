/*
 * Stand-in for the phone's SMS connection ("sms://:<port>" of the JSR-120 messaging API), found by
 * MicroEmulator as the connection of the "sms" scheme. The text messages arrive on TCP port <port>
 * of 127.0.0.1, one message per TCP connection: the first line is the sender's number, the rest
 * (UTF-8, to the end) the text. From a shell:
 *   printf '+46701234567\n//WAYF...' > /dev/tcp/127.0.0.1/<port>
 */
package org.microemu.cldc.sms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private ServerSocket server;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        int port = Integer.parseInt(name.substring(name.lastIndexOf(':') + 1));
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        return this;
    }

    /** Waits for the next message; an IOException once the connection is closed. */
    public Message receive() throws IOException {
        try (Socket s = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            String sender = in.readLine();
            StringBuilder text = new StringBuilder();
            char[] buf = new char[512];
            for (int n; (n = in.read(buf)) > 0;) {
                text.append(buf, 0, n);
            }
            return new Sms("sms://" + sender, text.toString());
        }
    }

    public void close() throws IOException {
        server.close();
    }

    private static final class Sms implements TextMessage {
        private final String address;
        private final String text;

        Sms(String address, String text) {
            this.address = address;
            this.text = text;
        }

        public String getAddress() {
            return address;
        }

        public String getPayloadText() {
            return text;
        }
    }
}
