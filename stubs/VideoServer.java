/*
 * Stand-in for the video server, which this project doesn't hold. It signs users in from
 * users.txt, lists the shows of shows.txt and sends a show's tracks (audio files) over RTP with
 * JMF. Start: VideoServer [port [data folder]], by default 12345 and stubs.
 */
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.media.DataSink;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Processor;
import javax.media.format.AudioFormat;
import javax.media.protocol.ContentDescriptor;

public class VideoServer {
    // RTP ports are taken fresh for each /media, even numbers up from here
    static final AtomicInteger nextPort = new AtomicInteger(22224);

    public static void main(String args[]) throws Exception {
        ServerSocket listener = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 12345);
        serve(listener, new File(args.length > 1 ? args[1] : "stubs"));
    }

    // accepts connections until the listener is closed, one thread each
    static void serve(ServerSocket listener, File data) throws Exception {
        System.out.println("Video server on port " + listener.getLocalPort());
        while (true) {
            Socket s = listener.accept();
            new Thread(() -> talk(s, data)).start();
        }
    }

    // lines of a data file, without blank lines and '#' comments, split at '|'
    static List<String[]> rows(File file) throws Exception {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file.toPath())) {
            if (!line.isBlank() && !line.startsWith("#")) {
                rows.add(line.split("\\|"));
            }
        }
        return rows;
    }

    static void talk(Socket s, File data) {
        List<Object[]> streams = new ArrayList<>();
        String user = null;
        boolean signedIn = false;
        try (s) {
            ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
            out.flush();
            ObjectInputStream in = new ObjectInputStream(s.getInputStream());
            out.writeObject("Welcome to the LAN TV video server");
            while (true) {
                String line = (String) in.readObject();
                int space = line.indexOf(' ');
                String command = space < 0 ? line : line.substring(0, space);
                String arg = space < 0 ? "" : line.substring(space + 1).trim();
                String reply;
                if (command.equals("/user")) {
                    user = arg;
                    signedIn = false;
                    reply = "Password for " + user + "?";
                } else if (command.equals("/pass")) {
                    signedIn = false;
                    for (String[] row : rows(new File(data, "users.txt"))) {
                        signedIn |= row[0].equals(user) && row[1].equals(arg);
                    }
                    reply = signedIn ? "+ Welcome " + user : "- Wrong user name or password";
                } else if (!signedIn) {
                    reply = "- Sign in first";
                } else if (command.equals("/list")) {
                    for (String[] show : rows(new File(data, "shows.txt"))) {
                        out.writeObject(show[0]);
                        out.writeObject(show[1]);
                        out.writeObject(show[2]);
                    }
                    reply = "/###";
                } else if (command.equals("/media")) {
                    stop(streams);
                    reply = "- No show " + arg;
                    for (String[] show : rows(new File(data, "shows.txt"))) {
                        if (show[1].equals(arg)) {
                            reply = "+";
                            for (String track : show[3].trim().split("\\s+")) {
                                int port = nextPort.getAndAdd(2);
                                send(new File(data, track), s.getInetAddress().getHostAddress(), port, streams);
                                reply += " " + port;
                            }
                        }
                    }
                } else if (command.equals("/stop")) {
                    stop(streams);
                    reply = "Streams stopped";
                } else if (command.equals("/logout")) {
                    out.writeObject("Goodbye " + user);
                    out.flush();
                    return;
                } else {
                    reply = "- Unknown command " + command;
                }
                out.writeObject(reply);
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("Connection ended: " + e);
        } finally {
            stop(streams);
        }
    }

    // sends an audio file as ULAW over RTP to host:port
    static void send(File track, String host, int port, List<Object[]> streams) throws Exception {
        Processor p = Manager.createProcessor(new MediaLocator(track.toURI().toURL()));
        p.configure();
        waitFor(p, Processor.Configured);
        p.setContentDescriptor(new ContentDescriptor(ContentDescriptor.RAW_RTP));
        p.getTrackControls()[0].setFormat(new AudioFormat(AudioFormat.ULAW_RTP, 8000, 8, 1));
        p.realize();
        waitFor(p, Processor.Realized);
        DataSink sink = Manager.createDataSink(p.getDataOutput(),
                new MediaLocator("rtp://" + host + ":" + port + "/audio"));
        sink.open();
        sink.start();
        p.start();
        streams.add(new Object[] {p, sink});
    }

    static void waitFor(Processor p, int state) throws Exception {
        for (int i = 0; i < 500 && p.getState() < state; i++) {
            Thread.sleep(20);
        }
        if (p.getState() < state) {
            throw new Exception("Processor did not reach state " + state);
        }
    }

    static void stop(List<Object[]> streams) {
        for (Object[] stream : streams) {
            ((Processor) stream[0]).close();
            try {
                ((DataSink) stream[1]).stop();
            } catch (Exception e) {
            }
            ((DataSink) stream[1]).close();
        }
        streams.clear();
    }
}
