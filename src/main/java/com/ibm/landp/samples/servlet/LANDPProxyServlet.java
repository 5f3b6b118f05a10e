package com.ibm.landp.samples.servlet;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.LandpCommunicationException;
import com.ibm.landp.RmtReq;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * class LANDPProxyServlet is a sample class that acts as a proxy to the LANDP Router
 * for client applications running on remote machines.
 * Clients send serialized register, send and unregister requests to this servlet,
 * which performs them at the LANDP Router and returns the serialized results.
 */

public class LANDPProxyServlet extends HttpServlet {

   // Constants
   static final int REGISTER = 0;
   static final int SEND = 1;
   static final int UNREGISTER = 2;

   // Members
   Hashtable clients;  // Collection of clients represented by their RmtReq objects
   Integer idCount = new Integer(0);


   /**
   * The servlet's main method
   */
  public void doPost (HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
      // Get the input stream
      ObjectInputStream objin = createRequestStream(request.getInputStream());

      // Get the output stream
      ObjectOutputStream objout = new ObjectOutputStream(response.getOutputStream());

      Object object = null;
      Object error = null;

      // Decide which request type the client wants served (register, send, unregister)
      try {
        switch (((Integer) objin.readObject()).intValue()) {
          case REGISTER:  // register
          {
            // Create a new RMT req
            RmtReq newreq = new RmtReq(1);
            // Register the RMT req at the LANDP router
            try {
              newreq.register();
              // Set the returned ID to the next integer in the count
              Integer clientID = null;
              synchronized(this) {  // got to check for concurrent access; idCount itself is replaced
                clientID = idCount;
                idCount = new Integer(idCount.intValue() + 1);
              }
              // the new client is recorded
              synchronized(clients) {
                clients.put(clientID, newreq);
              }
              // the object containing new Id of client has to be returned
              objout.writeObject(clientID);
              break;  // break out of the case
            }
            catch(LandpCommunicationException ce) {
              ce.printStackTrace();
              objout.writeObject(ce);
              break;
            }
          }
          case SEND:  // send
          {
            // Extract client ID whose request is to be served
            Integer clientID = (Integer)objin.readObject();

            // Retrieve the client from the Hashtable using the ID
            RmtReq client = null;
            boolean exists = false;
            synchronized(clients) {
              client = (RmtReq)clients.get(clientID);
              exists = client != null;
            }
            // check if the client is recognized
            if (exists) {
              // Extract the CPRB to be sent and set it in the correct client object
              Cprb cprb = (Cprb) objin.readObject();
              client.setCprb(cprb);

              // Send the client request to the LANDP router
              try {
                object = client.send();
                objout.writeObject(object);
                break;  // break out of the case
              }
              catch(BadRouterRCException brre) {
                objout.writeObject(brre);
                brre.printStackTrace();
                break;  // break out of the case
              }
              catch(LandpCommunicationException ce) {
                objout.writeObject(ce);
                ce.printStackTrace();
                break;  // break out of the case
              }
              catch(BadServerRCException bsre) {
                bsre.printStackTrace();
                object = client.getCprb();
                // Serialize the CPRB as it carries the server's return information
                objout.writeObject(object);
                break;  // break out of the case
              }
            }
            else {
              objout.writeObject(new LandpCommunicationException("Client not recognized by LandpProxyServlet"));
              break;  // break out of the case
            }
          }
          case UNREGISTER:  // unregister
          {
            // Extract client ID whose request is to be served
            Integer clientID = (Integer)objin.readObject();

            // Retrieve the client from the Hashtable using the ID
            boolean exists = false;
            RmtReq client = null;
            synchronized(clients) {
              exists = clients.containsKey(clientID);
              if (exists) {
                // retrieve the client using the ID
                client = (RmtReq)clients.get(clientID);
              }
              // handle the unregister event
              if (exists) {
                try {
                  object = new Boolean(client.unregister());
                  // Remove the client from the list
                  clients.remove(clientID);
                  // send back the result of the unregister
                  objout.writeObject(object);
                }
                catch(LandpCommunicationException ce) {
                  ce.printStackTrace();
                  objout.writeObject(ce);
                }
              }
              else {
                objout.writeObject(new LandpCommunicationException("Client not recognized by LandpProxyServlet"));
              }
            }
            break;  // break out of the case
          }
          default:  // Some random nonexistent request
            objout.writeObject(new LandpCommunicationException("Unknown request received by LANDPProxyServlet"));
        }
      }
      catch(Exception e) {
        objout.writeObject(e instanceof LandpCommunicationException ? e : new LandpCommunicationException(e.toString()));
      }

      // Terminate the streams
      objin.close();
      objout.close();

    }  // doPost

    public void init(ServletConfig config) throws ServletException {
      super.init(config);  // chained
      this.clients = new Hashtable();
    }

    /**
     * Creates the stream used to read client requests; only LANDP and java.lang
     * classes (and arrays of them or of primitives) are resolved.
     */
    private static ObjectInputStream createRequestStream(InputStream in) throws IOException {
      return new ObjectInputStream(in) {
        protected Class resolveClass(ObjectStreamClass desc)
          throws IOException, ClassNotFoundException {
          String name = desc.getName();
          int dims = 0;
          while (dims < name.length() && name.charAt(dims) == '[') {
            dims++;
          }
          String element = name.substring(dims);
          if (dims > 0) {
            if (element.length() == 1) {
              return super.resolveClass(desc);  // array of primitives
            }
            if (element.length() > 2 && element.charAt(0) == 'L' && element.endsWith(";")) {
              element = element.substring(1, element.length() - 1);
            }
          }
          if (!element.startsWith("com.ibm.landp.") && !element.startsWith("java.lang.")) {
            throw new InvalidClassException(name, "Unexpected class in LANDPProxyServlet request");
          }
          return super.resolveClass(desc);
        }
      };
    }

}
