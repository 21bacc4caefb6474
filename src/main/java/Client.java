import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JOptionPane;

/*
 * This class handles the client-server protocol. Also encapsulates all network level
 * operations. It uses small objects to send messages via sockets.
 */
public class Client {
    //
    // network objects
    //
    private Socket socket = null; // client socket
    private ObjectInputStream input = null; // continuous receive stream
    private ObjectOutputStream output = null; // continuous send stream

    private String user; // user name and password
    private String pwd;
    private String ip; // server Ip address
    private String port; // port number used for connection socket

    //
    // constructor sets host
    //

    Client(String host) {
        ip = host;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public void setHost(String host) {
        ip = host;
    }

    //
    // disconnect() closes the connection if one is open
    //
    public void disconnect() {
        if (socket != null) {
            Close();
        }
    }

    //
    // Connect() tries to initialize sockets.
    // If it succeeds to create connection, it returns true
    public boolean Connect(String name, String _pwd) {
        String message;
        try {
            // A non-numeric port makes parseInt throw, which lands in the catch and returns false.
            socket = new Socket(InetAddress.getByName(ip), Integer
                    .parseInt(port));
            // The input stream is opened first. Its constructor waits for the server's stream
            // header, so the server must send its header before reading ours.
            input = new ObjectInputStream(socket.getInputStream());
            // Only String objects are accepted, matching the cast in getData. Any other class
            // fails the read, and getData then returns an empty string.
            input.setObjectInputFilter(
                    ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
            output = new ObjectOutputStream(socket.getOutputStream());
            // The flush pushes our stream header out at once, so the server's ObjectInputStream
            // constructor can finish.
            output.flush();

        } catch (Exception e) {
            return false;
        }
        // show the welcome message
        JOptionPane.showMessageDialog(null, getData());
        // get the password prompt and send user, pass
        sendData(new ChannelInfo("/user", name));
        // The reply to /user is read and discarded; only the /pass reply decides the result.
        getData();
        sendData(new ChannelInfo("/pass", _pwd));
        message = getData();
        System.out.println(message);
        // A successful login reply starts with '+'. An empty string from a failed read counts as
        // refusal.
        if (!message.isEmpty() && message.charAt(0) == '+') {
            user = name;
            pwd = _pwd;
        } else {
            return false;
        }
        return true;
    }

    //
    // returns username and connection ip
    // 
    public String getUser() {
        return user;
    }

    public String getIP() {
        return ip;
    }

    //
    // sendData writes local object to the data output
    //
    public boolean sendData(ChannelInfo data) {
        try {
            // Each command travels as one String "name id", e.g. "/media 7", or "/stop " with a
            // trailing space when id is empty.
            output.writeObject(data.channelName + " " + data.identifier);
            output.flush();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    //
    // getData() returns the remote object, or an empty string if there is an error
    //
    String getData() {
        // This never returns null, so callers test isEmpty or compare text rather than check for
        // null.
        String message = "";
        try {
            message = (String) input.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    //
    // Close() disconnects socket connections.
    //
    public void Close() {
        try {
            // Call this only while connected, since the fields are nulled here and a second call
            // would find output null. disconnect guards by checking socket first.
            output.close();
            output = null;
            input.close();
            input = null;
            socket.close();
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
