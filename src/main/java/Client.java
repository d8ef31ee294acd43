import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class Client extends JFrame implements ActionListener {

    private JTextField inputField = new JTextField(30);
    private JTextArea chatArea = new JTextArea();
    private ConnectionHandler connectionHandler;
    private JButton sendButton = new JButton("Send");


    /**
     * The chat window which listens to and handles all the chat 
     * messages displayed in the client window
     */
    public Client(String host, int port) {
        super();
        Container cont = this.getContentPane();
        cont.setLayout(new BorderLayout());
        setTitle("Chat Client");

        sendButton.addActionListener(this);
        // Stays disabled if the connection fails, though pressing Enter in the input field still
        // calls actionPerformed.
        sendButton.setEnabled(false); // false by default until server connection is
                                      // established

        inputField.addActionListener(this);
        inputField.setEditable(true);

        chatArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(chatArea);

        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(inputField);
        panel.add(sendButton);

        cont.add(panel, BorderLayout.SOUTH);
        cont.add(scrollPane, BorderLayout.CENTER);

        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setSize(500, 600);
        this.setVisible(true);
        // The handler is created only after the window is visible, since its constructor writes
        // connection status into the chat area and enables the send button.
        connectionHandler = new ConnectionHandler(host, port, this);
    }

    /**
     * An action listener for the chat input field and send button. Sends the
     * text of the input field through the connection handler and clears the field.
     */
    public void actionPerformed(ActionEvent e) {
        String enterString = inputField.getText();
        // If the connection failed, the writer was never set, so this call reaches the handler
        // with no open stream.
        connectionHandler.sendChatMessage(enterString);
        // Scrolls the chat area to its end so the newest lines stay in view.
        this.chatArea.setCaretPosition(this.chatArea.getText().length());
        this.inputField.setText("");
    }

    /**
     * Append a chat message from the server to the chat window
     */
    public void updateChatArea(String textualMessage) {
        chatArea.append(textualMessage + "\n");
    }

    /**
     * Enable or disable the send button
     */
    public void setInputEnabled(Boolean enabled) {
        this.sendButton.setEnabled(enabled);
    }
    
    /* Main method: optional arguments are host and port */
    public static void main(String[] args) {
    	
    	String host = "127.0.0.1";
    	int port = 2000;
    	
    	// No arguments or more than two keep both defaults; one argument replaces only the host.
    	switch (args.length) {

    	case 1:
    		host = args[0];
    		break;
    	case 2:
    		// A port that is not a number keeps 2000 while the given host is still used.
    		try {
    			host = args[0];
    			port = Integer.parseInt(args[1]);
    		} catch (NumberFormatException e) {
    			// keep the default port
    		}
    		break;
    	default:
    		break;
    	}
    	new Client(host, port);
    }
    
}
