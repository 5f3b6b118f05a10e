package com.ibm.landp.samples.servlet;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.InvalidCprbException;
import com.ibm.landp.LandpCommunicationException;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;

/**
 *
 * The LANDP Proxy request class provides the functions required
 * to register a client with the LANDP Proxy Servlet, send requests
 * (as Cprb objects) to it, and unregister the client when done.
 */


public class ProxyRequest {
       
   // Instance variables
   private Integer clientId;
   private Cprb cprb;
   private URL url;
    
   private static final int REGISTER = 0;
   private static final int SEND = 1;
   private static final int UNREGISTER = 2;
    
    public ProxyRequest() 
    {
    }

    public ProxyRequest(URL url) 
    {
       this.url = url;
    }

    public ProxyRequest(URL url, Cprb cprb) 
    {
       this.url = url;
       this.cprb = cprb;
    }

    //  Getter methods 
    public Cprb getCprb() 
    {
      return cprb;
    }
    
    /**
     * This method posts all objects to the servlet.
     * 
     * @param url - The URL to connect to.
     */
    
    private ObjectInputStream postObjects(URL url, Serializable objects[])
         throws IOException
    {
        // Open a connection to the servlet,
       // Throwing an exception here, makes sure our calling
       // routine kicks out.
                      
       URLConnection tmpURLConnection = null;
       boolean openSuccess = false;
       
       for (int i = 0; i < 3 && !openSuccess; i++)
       {
         try
         {
           tmpURLConnection = url.openConnection();
           openSuccess = true;
         }
         catch (IOException IoEx)
         {
           if (i == 2)
             throw IoEx;
         }
       }
                            
       tmpURLConnection.setDoInput(true);
       tmpURLConnection.setDoOutput(true);
       tmpURLConnection.setUseCaches(false);                                        
                
       // Set the content type
       tmpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        
       // Now obtain a stream to write to here
       ObjectOutputStream oos = new ObjectOutputStream(  tmpURLConnection.getOutputStream() );
                        
       for (int i =0; i < objects.length; i++)
         oos.writeObject( objects[i]);
                        
       oos.flush();
       oos.close();
                        
       // Open a stream to read the results from
       ObjectInputStream ois = new ObjectInputStream (tmpURLConnection.getInputStream() )
       {
         protected Class resolveClass(ObjectStreamClass desc)
           throws IOException, ClassNotFoundException
         {
           if (!isExpectedClass(desc.getName()))
             throw new InvalidClassException(desc.getName(), "Unexpected class in servlet reply");
           return super.resolveClass(desc);
         }
       };
       
       return ois;       
    }

    /**
     * Tells whether a class named in a servlet reply belongs to the
     * types that the servlet sends back (LANDP classes and core Java types).
     */
    private static boolean isExpectedClass(String name)
    {
       int dims = 0;
       while (name.startsWith("[", dims))
         dims++;
       if (dims > 0)
       {
         name = name.substring(dims);
         if (name.length() == 1)
           return true;
         name = name.substring(1, name.length() - 1);
       }
       return name.startsWith("java.lang.")
           || name.startsWith("java.util.")
           || name.startsWith("com.ibm.landp.");
    }


    /**
     * This method adds the current application
     * to the list of registered LANDP connections.
     *
     * @return boolean - indicating whether or
     * not the register action completed
     */
     
    public boolean register () 
      throws LandpCommunicationException 
    {
      ObjectInputStream ois = null;
      
      boolean isDone = false;
      Integer actionCommand = new Integer(REGISTER);
      Serializable objectsToPost[] = { actionCommand };     
           
      // Open a connection to the servlet,
      // throwing an exception here, makes sure our calling
      // routine kicks out.
                        
      try           
      {
        ois = postObjects(url, objectsToPost);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        throw new LandpCommunicationException("Could not send register request to Servlet");
      }
        
      Object resultObj = null;
      try 
      { 
        resultObj = ois.readObject();
      } 
      catch (Exception ex) 
      {
        throw new LandpCommunicationException("Exception reading results from servlet"); 
      }                                     
      finally
      {
        // Close the connection
        try {  ois.close(); }
        catch (IOException ioex) {}
      }
      // If we got an exception back, throw it
      if (resultObj instanceof LandpCommunicationException)
        throw ((LandpCommunicationException) resultObj);     
      
      clientId = (Integer) resultObj;       
      isDone = true;
      
            
      // Return the result                      
      return isDone;
    }


    /**
     * This method will send the request (in the form of a cprb)
     * to the servlet for processing through the LANDP API.
     *
     * @return Cprb - the result of the cprb request
     */
     
    public Cprb send () 
      throws InvalidCprbException, 
      BadRouterRCException,
      BadServerRCException,  
      LandpCommunicationException 
    {
          
      // Post the action, the client id and the cprb to the servlet
      // and read the reply cprb back.
      
      ObjectInputStream ois = null;                        
      Object resultObj = null;

      Integer actionCommand = new Integer(SEND); 
        
      Serializable objectsToPost[] = { actionCommand, clientId, cprb};
           
      // Open a connection to the servlet,
      // throwing an exception here makes sure our calling
      // routine kicks out.
                        
      try           
      {
        ois = postObjects(url, objectsToPost);
      }
      catch (Exception ex)
      {
        throw new LandpCommunicationException("Could not send request to Servlet");
      }
                                
      // deserialize the result
                        
      try 
      { 
        resultObj = ois.readObject();
      } 
      catch (Exception ex) 
      {
        throw new LandpCommunicationException("Exception reading results from servlet"); 
      }                                
      finally
      {
        // Close the ObjectInputStream                        
        try {  ois.close(); }
        catch (IOException ioex) {}            
      }
                      
      // If we got an exception back, throw it
                        
      if (resultObj instanceof LandpCommunicationException)
        throw ((LandpCommunicationException) resultObj);
          
      if (resultObj instanceof BadRouterRCException)
        throw ((BadRouterRCException) resultObj);
                        
      if (resultObj instanceof InvalidCprbException)
        throw ((InvalidCprbException) resultObj);
                        
      // OK .. so far, so good .. now parse ..
                        
      cprb = (Cprb) resultObj;
      
      // Check for a non-zero serverRC
      if (cprb.getServerRC() != 0 )
        throw new BadServerRCException("Server returned: " + cprb.getServerRC() );         
              
      return cprb;
    } 
         
    public void setCprb(Cprb cprb) 
    {  
       this.cprb = cprb;
    }


    /**
     * This method removes the current application
     * from the list of registered LANDP connections.
     *
     * @return boolean - indicating whether or
     * not the unregister action completed
     */

    public boolean unregister () 
      throws LandpCommunicationException 
    {                                                    
      ObjectInputStream ois = null;
      
      boolean result = false;
      
      Integer actionCommand = new Integer(UNREGISTER);
      Serializable objectsToPost[] = { actionCommand, clientId};
                           
      // Open a connection to the servlet,
      // throwing an exception here makes sure our calling
      // routine kicks out.
                        
      try           
      {
        ois = postObjects(url, objectsToPost);
      }
      catch (Exception ex)
      {
        throw new LandpCommunicationException("Could not send unregister request to Servlet");
      }
        
                 
      // deserialize the result
                        
      Object resultObj = null;
      try 
      { 
        resultObj = ois.readObject();
      } 
      catch (Exception ex) 
      {
        throw new LandpCommunicationException("Exception reading results from servlet"); 
      }
      finally
      {
        // Close the connection                        
        try {  ois.close(); }
        catch (IOException ioex) {}            
      }
                                        
      // If we got an exception back, throw it
      if (resultObj instanceof LandpCommunicationException)
         throw ((LandpCommunicationException) resultObj);
      
      // Parse the result
      result = ((Boolean)resultObj).booleanValue();
              
      return result;
  }         
}
