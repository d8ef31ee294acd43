import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class ConnectionHandler implements Runnable {

    /* Thread for chat */
    private Thread thread = new Thread(this);

    private String host;
    private int port;

    /* To read the messages from the server */
    private BufferedReader in;
    /* To write messages to the server */
    private PrintWriter out;
    /* Thread checks for messages from server */
    private Boolean fetch = true;

    private String message;

    // --gui var-- 
    private Client chatWindow;

    public ConnectionHandler(String host, int portNumber, Client chatWindow) {

        this.chatWindow = chatWindow;
        this.host = host;
        this.port = portNumber;
        Socket socket;
        try {
            // Connecting blocks the constructor, and so the window, until the socket opens or
            // fails.
            socket = new Socket(host, portNumber);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            // Auto-flush makes each println go out at once, so messages need no explicit flush.
            out = new PrintWriter(socket.getOutputStream(), true);
            chatWindow.updateChatArea("Connected to " + host +" at port " + portNumber);
            // The reader thread starts only after both streams exist, since run reads from in and
            // closes out.
            thread.start();
            chatWindow.setInputEnabled(true);
        } catch (Exception e) {
            chatWindow.updateChatArea("Could not connect to " + host +" at port " + portNumber);
       }

    }

    @Override
    /**
    * Fetches messages from the server as long as the bool var fetch is set to true
    */
    public void run() {
        while (fetch) {
            try {
                // readLine blocks, so setting fetch to false stops the loop only after the next
                // line or end of stream arrives.
                message = in.readLine();
                if (message != null) {
                    chatWindow.updateChatArea(message);
                } else {
                    // end of stream: the server closed the connection
                    fetch = false;
                }

            } catch (IOException e) {
                chatWindow.updateChatArea("Could not connect to " + this.host +" at port " + this.port + "\n");
                fetch = false;
            }
        }
        // close connection
        try {
            out.close();
            in.close();
            chatWindow.updateChatArea("Disconnected from " + this.host);
            chatWindow.setInputEnabled(false);
        } catch (IOException e) {
        }
    }

    /**
     * Send a chat message from the client to the server
     */
    public void sendChatMessage(String chatMessage) {
        try {
            // PrintWriter does not throw on write errors, so a closed connection shows only in
            // checkError.
            out.println(chatMessage);
            if (out.checkError()) {
                chatWindow.updateChatArea("Could not send message to chatserver");
            }
        } catch (Exception e) {
            chatWindow.updateChatArea("Could not send message to chatserver");
        }
    }

    /* Stops the fetch loop, which then closes the connection */
    public void CloseConnection(){
    	fetch = false;
    }

}
