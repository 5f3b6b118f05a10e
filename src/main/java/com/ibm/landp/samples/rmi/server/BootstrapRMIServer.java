package com.ibm.landp.samples.rmi.server;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * This class contains the main entry point to
 * the server for the RMI example.
 * 
 */
public class BootstrapRMIServer {
	/**
	 * Pops up a details display dialog and waits for a cancellation
	 * request. 
	 */
	protected static void awaitShutDown() {
		final JFrame management = new JFrame("LANDP RMI Server");
		
		management.getContentPane().setLayout(new GridBagLayout());
		
		management.addWindowListener(new WindowAdapter() {
			/**
			* Invoked when a window is in the process 
			* of being closed. 
			* The close operation can be overridden at this point.
			*/
			public void windowClosing(WindowEvent event) {
				management.dispose();
				shutDown("Disconnect succeeded");
			}
		});
		AbstractButton shutDownButton = new JButton("Shut down Landp RMI Server");
		
		shutDownButton.addActionListener(new ActionListener() {
			/**
			* Invoked when an action occurs. 
			*/
			public void actionPerformed(ActionEvent event) {
				shutDown("Disconnect succeeded");
			}
		});
		management.getContentPane().add(shutDownButton, new GridBagConstraints());
		management.setSize(250, 100);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension appSize = management.getSize();
		management.setLocation(
			(screenSize.width / 2) - (appSize.width / 2),
			(screenSize.height / 2) - (appSize.height / 2));
		management.setVisible(true);
	}
	/**
	 * Shuts down the RMI server.
	 * @param	String				messsage to display
	 */
	protected static void shutDown(String message) {
		JOptionPane.showMessageDialog(null, message);
		System.exit(0);
	}
	/**
	 * Terminates the bootstrap process.
	 * @param	String				message to display
	 * @param	String				title of window
	 */
	protected static void fallOver(String message, String titleBar) {
		JOptionPane.showMessageDialog(null, message, titleBar, JOptionPane.ERROR_MESSAGE);
		System.exit(-1);
	}
	/**
	 * Terminates the bootstrap system.
	 * @param	Throwable			exception to display
	 * @param	String				title of window
	 */
	protected static void fallOver(Throwable exception, String alternativeTitle) {
		String message = new StringBuffer(exception.getClass().getName()).append(": ").append(exception.getMessage()).toString();
		fallOver(message, alternativeTitle);
	}
	/**
	 * Main entry point.
	 * @param	String[]			command line arguments
	 */
	public static void main(String[] args) {
		System.setSecurityManager(new RMISecurityManager());
		try {
			Naming.rebind(
			     new StringBuffer("rmi://").append(InetAddress.getLocalHost().getHostAddress()).append("/com.ibm.landp.samples.rmi.server.LANDPRMIServer").toString(),
				new LANDPRMIServer());
			JOptionPane.showMessageDialog(null, "Landp RMI Server bound");
		} catch (Throwable exception) {
			fallOver(exception, "Landp RMI Server binding failed");
		}
		awaitShutDown();
	}
}
