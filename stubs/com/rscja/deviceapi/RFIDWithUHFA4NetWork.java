package com.rscja.deviceapi;

import android.content.Context;

import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the A4 reader's network backend (vendor code; not served). It reaches a reader on
 * this machine only: TCP to the loopback address, at the port named by the system property
 * nexusrfid.rscja.a4.port (else the port given to setIPAndPort); the IP address given is not
 * dialled. The exchange is one text line per message: the backend sends START and STOP, and the
 * reader sends each tag it sees as "EPC[,RSSI[,TID[,ANTENNA]]]". Each tag goes to the inventory
 * callback when one is set, else to the buffer; init and free tell the status callback.
 */
public class RFIDWithUHFA4NetWork extends A4BackendStandIn {
    static final String PORT_PROPERTY = "nexusrfid.rscja.a4.port";
    private final ConcurrentLinkedQueue<UHFTAGInfo> buffer = new ConcurrentLinkedQueue<>();
    private int port;
    private Socket socket;
    private PrintWriter out;
    private volatile boolean inventorying;

    public void setIPAndPort(String ip, int port) {
        this.port = port;
    }

    /**
     * The simulated reader reports no Ethernet MAC address.
     */
    public String getEthernetMac() {
        return "";
    }

    @Override
    public synchronized boolean init(Context context) {
        free();
        try {
            Socket connection = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger(PORT_PROPERTY, port));
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            Thread receiver = new Thread(() -> {
                try {
                    for (String line = in.readLine(); line != null; line = in.readLine()) {
                        if (inventorying && !line.trim().isEmpty())
                            handOn(SimulatedUhfModule.tag(line));
                    }
                } catch (IOException closed) {
                    // the connection was closed by free() or by the reader
                }
            }, "a4-network-receiver");
            receiver.setDaemon(true);
            receiver.start();
            socket = connection;
            out = new PrintWriter(connection.getOutputStream(), true);
            reportStatus(ConnectionStatus.CONNECTED);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean free() {
        inventorying = false;
        buffer.clear();
        if (socket == null)
            return false;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
        out = null;
        reportStatus(ConnectionStatus.DISCONNECTED);
        return true;
    }

    @Override
    public synchronized ConnectionStatus getConnectStatus() {
        return socket != null && !socket.isClosed() ? ConnectionStatus.CONNECTED : ConnectionStatus.DISCONNECTED;
    }

    @Override
    public synchronized boolean startInventoryTag() {
        // Set first: the reader may answer before send returns.
        inventorying = true;
        inventorying = send("START");
        return inventorying;
    }

    @Override
    public synchronized boolean stopInventory() {
        inventorying = false;
        return send("STOP");
    }

    @Override
    public boolean isInventorying() {
        return inventorying;
    }

    @Override
    public UHFTAGInfo readTagFromBuffer() {
        return buffer.poll();
    }

    /**
     * A tag read goes to the inventory callback when one is set, else to the buffer.
     */
    private void handOn(UHFTAGInfo tag) {
        IUHFInventoryCallback callback = inventoryCallback;
        if (callback != null)
            callback.onInventoryTag(tag);
        else
            buffer.offer(tag);
    }

    private boolean send(String command) {
        if (out == null)
            return false;
        out.println(command);
        return !out.checkError();
    }
}
