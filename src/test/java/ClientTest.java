/*
 * Drives the chat client's window and socket connection against a local ServerSocket that each
 * test opens on a free port. Tests build the client through main or the constructor and accept its
 * connection. They then find the text field, button and chat area by type in the content pane, act
 * on them, and poll the area until the expected text appears. Teardown disposes every frame so a
 * later openFrame, which skips non-displayable frames, cannot pick up an earlier window.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ClientTest {

    private ServerSocket server;

    /* Plays the chat server; accept fails after five seconds without a client */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, so tests never need the client's default port
        // 2000.
        server = new ServerSocket(0);
        server.setSoTimeout(5000);
    }

    @After
    public void tearDown() throws Exception {
        // Frame.getFrames still lists windows left by earlier tests; disposing them makes them
        // non-displayable.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
        server.close();
    }

    /* Finds the first component of the given type below the container */
    private static <T> T find(Container container, Class<T> type) {
        // Depth-first and children before siblings, so the result is the first match in tree
        // order, or null when none exists.
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /* Waits up to five seconds for the chat area to hold the text */
    private static String waitFor(JTextArea area, String text) throws InterruptedException {
        // 100 polls of 50 ms give the roughly five second limit.
        for (int i = 0; i < 100 && !area.getText().contains(text); i++) {
            Thread.sleep(50);
        }
        // The failure message is the area's current text, showing what did arrive.
        assertTrue(area.getText(), area.getText().contains(text));
        return area.getText();
    }

    /* The one open frame that main made */
    private static JFrame openFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame.isDisplayable() && "Chat Client".equals(frame.getTitle())) {
                return (JFrame) frame;
            }
        }
        throw new AssertionError("no Chat Client window");
    }

    @Test
    public void mainConnectsToGivenHostAndPortAndKeepsDefaultPortForNoNumber() throws Exception {
        int port = server.getLocalPort();
        Client.main(new String[] {"127.0.0.1", String.valueOf(port)});
        // The client's connect waits in the backlog until this accept, which fails after five
        // seconds.
        server.accept();
        JFrame frame = openFrame();
        waitFor(find(frame.getContentPane(), JTextArea.class), "Connected to 127.0.0.1 at port " + port);
        assertTrue(find(frame.getContentPane(), JButton.class).isEnabled());
        // Disposed here so the next openFrame call finds only the window from the second main
        // call.
        frame.dispose();

        // "no-number" is not a port, so the address line must fall back to port 2000; either
        // outcome passes because no server is assumed on that port.
        Client.main(new String[] {"localhost", "no-number"});
        String line = find(openFrame().getContentPane(), JTextArea.class).getText().split("\n")[0];
        assertTrue(line, line.matches("(Connected to|Could not connect to) localhost at port 2000"));
    }

    @Test
    public void enterAndSendButtonSendLines() throws Exception {
        Client client = new Client("127.0.0.1", server.getLocalPort());
        Socket socket = server.accept();
        socket.setSoTimeout(5000);
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        JTextField field = find(client.getContentPane(), JTextField.class);

        field.setText("first line");
        field.postActionEvent();
        assertEquals("first line", in.readLine());
        // Sending by Enter also empties the field.
        assertEquals("", field.getText());

        field.setText("second line");
        find(client.getContentPane(), JButton.class).doClick();
        assertEquals("second line", in.readLine());
    }

    @Test
    public void linesFromServerShowInOrder() throws Exception {
        Client client = new Client("127.0.0.1", server.getLocalPort());
        // Autoflush makes each println reach the client at once.
        PrintWriter out = new PrintWriter(server.accept().getOutputStream(), true);
        out.println("<user1> hello");
        out.println("<user2> hi");
        String text = waitFor(find(client.getContentPane(), JTextArea.class), "<user2> hi");
        assertTrue(text, text.indexOf("<user1> hello") < text.indexOf("<user2> hi"));
    }

    @Test
    public void serverClosingIsReported() throws Exception {
        Client client = new Client("127.0.0.1", server.getLocalPort());
        // Closing the accepted socket gives the client end of stream, which it must report as a
        // disconnect.
        server.accept().close();
        waitFor(find(client.getContentPane(), JTextArea.class), "Disconnected from 127.0.0.1");
    }

    @Test
    public void failedConnectionIsReportedAndSendWithoutItToo() throws Exception {
        int port = server.getLocalPort();
        // With the server closed, the client's connect is refused.
        server.close();
        Client client = new Client("127.0.0.1", port);
        JTextArea area = find(client.getContentPane(), JTextArea.class);
        waitFor(area, "Could not connect to 127.0.0.1 at port " + port);
        assertFalse(find(client.getContentPane(), JButton.class).isEnabled());

        // Enter in the empty field tries to send without a connection, which must add an error
        // line.
        find(client.getContentPane(), JTextField.class).postActionEvent();
        waitFor(area, "Could not send message to chatserver");
    }

    @Test
    public void closeConnectionStopsReadingAfterTheNextLine() throws Exception {
        Client client = new Client("127.0.0.1", server.getLocalPort());
        // The window's own connection is accepted and left idle; the handler below opens a second
        // connection that writes into the same window.
        server.accept();
        ConnectionHandler handler = new ConnectionHandler("127.0.0.1", server.getLocalPort(), client);
        Socket socket = server.accept();

        handler.CloseConnection();
        new PrintWriter(socket.getOutputStream(), true).println("last line");
        String text = waitFor(find(client.getContentPane(), JTextArea.class), "Disconnected from 127.0.0.1");
        // The reader already blocked in a read still shows "last line" before the disconnect
        // message.
        assertTrue(text, text.indexOf("last line") < text.indexOf("Disconnected from 127.0.0.1"));
        socket.close();
    }
}
