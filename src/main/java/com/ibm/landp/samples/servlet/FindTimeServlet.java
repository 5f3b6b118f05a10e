package com.ibm.landp.samples.servlet;

import com.ibm.landp.BadRouterRCException;
import com.ibm.landp.BadServerRCException;
import com.ibm.landp.Cprb;
import com.ibm.landp.InvalidCprbException;
import com.ibm.landp.LandpCommunicationException;
import com.ibm.landp.LandpException;
import com.ibm.landp.LandpUtils;
import com.ibm.landp.RmtReq;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * sample servlet class that uses the LANDP API.
 *
 * This sample illustrates how to do the following:
 * <UL>
 * <LI> register with the LANDP router
 * <LI> send GT requests to a TIMESRV Service Provider
 * <LI> How to use Cprbs for IN, GT and EJ requests
 * <LI> exception handling in the client
 * </UL>
 */
public class FindTimeServlet extends HttpServlet {

   private final String GETTIME = "GETTIME";
   private final String LOGOUT = "LOGOUT";
   String[][] zones = {
         { "Los Angeles", "LA", "PST" },
         { "New York", "NY", "EST" },
         { "London", "LDN", "GMT" },
         { "Berlin", "BRL", "ECT" },
         { "Sydney", "SYD", "AET" } };


  /**
   * The servlet's main method
   */
  public void doGet (HttpServletRequest request, HttpServletResponse response)
    throws IOException, ServletException {
    //get the session
    HttpSession session = request.getSession(true);
    RmtReq requester = (RmtReq)session.getValue("FindTimeServlet.requester");

    if (requester == null) { // first time here; must register first
      //create a new RmtReq object
      requester = new RmtReq(1);
      //register with LANDP router
      try {
        requester.register();
      }
      catch (LandpCommunicationException lce) {
        throw new ServletException("Thrown when registering: " + lce.getMessage());
      }

      //Set up an 'IN' for this session
      Cprb c = new Cprb("SPV", "IN");
      c.setQParmLength(26);
      c.setQDataLength(0);
      c.setRParmLength(26);
      c.setRDataLength(0);
      c.setQParm(new byte[1024]);
      c.setQData(new byte[1024]);
      c.setRParm(new byte[1024]);
      c.setRData(new byte[1024]);

      //send the IN to the router
      requester.setCprb(c);

      try {
        requester.send();
      }
      catch (LandpException le) {
        try { requester.unregister(); } catch (LandpCommunicationException ue) { }
        throw new ServletException("LandpException occured when performing IN " + le.getMessage());
      }

      //save the requester for later requests in this session
      session.putValue("FindTimeServlet.requester", requester);
    }

    //Handle the parameters
    response.setContentType("text/html");
    PrintWriter out = response.getWriter();
    String operation = request.getParameter("operation");

    if (GETTIME.equals(operation)) {
      String cityAbbrev = request.getParameter("city");
      String city = null;
      String tz = null;

      //find the city and time zone
      int found = 0;
      for (int i = 0; (found == 0) && (i < zones.length); i++) {
        if (zones[i][1].equalsIgnoreCase(cityAbbrev)) {
          city = zones[i][0];
          tz = zones[i][2];
          found = 1;
        }
      }

      if (found == 0) {
        throw new ServletException("Unknown city: " + cityAbbrev);
      }

      //Set up the CPRB to the TIMESRV
      Cprb c = new Cprb("TIMESRV", "GT");
      c.setQParmLength(26);
      c.setQDataLength(0);
      c.setRParmLength(26);
      c.setRDataLength(13);
      c.setQParm(tz.getBytes());
      c.setQData(new byte[1024]);
      c.setRParm(new byte[1024]);
      c.setRData(new byte[1024]);

      //send the GT to the router
      requester.setCprb(c);
      Cprb r;
      try {
        r = requester.send();
      }
      catch (InvalidCprbException ice) {
        throw new ServletException("InvalidCprbException occured when performing GT: " + ice.getMessage());
      }
      catch (BadRouterRCException are) {
        throw new ServletException("BadRouterRCException occured when performing GT. RC="
                                   + LandpUtils.rcAsString(are.getReturnCode())
                                   + " (" + LandpUtils.rcAsHex(are.getReturnCode()) + ")");
      }
      catch (BadServerRCException sre) {
        throw new ServletException("BadServerRCException occured when performing GT. RC="
                                   + LandpUtils.rcAsString(sre.getReturnCode())
                                   + " (" + LandpUtils.rcAsHex(sre.getReturnCode()) + ")");
      }
      catch (LandpCommunicationException ce) {
        throw new ServletException("InvalidCprbException occured when performing GT: " + ce.getMessage());
      }
      // the reply data holds the time in milliseconds as text
      long millis = Long.parseLong(new String(r.getRData(), 0, r.getRepliedDataLength()));
      Date myTime = new Date(millis);
      DateFormat timeF = DateFormat.getTimeInstance(DateFormat.SHORT);
      DateFormat dateF = DateFormat.getDateInstance(DateFormat.LONG);
      timeF.setTimeZone(TimeZone.getTimeZone("GMT"));  // the time is already shifted into the city's zone
      dateF.setTimeZone(TimeZone.getTimeZone("GMT"));

      out.println("<HTML><HEAD><TITLE>LANDP Time Finder sample</TITLE></HEAD>");
      out.println("<BODY><H1>LANDP Time Finder servlet sample</H1>");
      out.println("The time in " + city + " is " + timeF.format(myTime)
                  + " on " + dateF.format(myTime));
      out.println("<P>");
      out.println("</BODY></HTML>");

    }
    else if (LOGOUT.equals(operation)) {
      // Terminate the session...
      Cprb c = new Cprb("SPV", "EJ");
      c.setQParmLength(26);
      c.setQDataLength(0);
      c.setRParmLength(26);
      c.setRDataLength(0);
      c.setQParm(new byte[1024]);
      c.setQData(new byte[1024]);
      c.setRParm(new byte[1024]);
      c.setRData(new byte[1024]);

      try {
        requester.setCprb(c);
        requester.send();
        requester.unregister();

        out.println("<HTML><HEAD><TITLE>LANDP Time Finder sample</TITLE></HEAD>");
        out.println("<BODY><H1>LANDP Time Finder servlet sample</H1>");
        out.println("Goodbye!");
        out.println("<P>");
        out.println("</BODY></HTML>");
      }
      catch (LandpException le) {
        throw new ServletException("LandpException occured when unregistering "
                                   + le.getMessage());
      }
      finally {
        session.invalidate();
      }
    }
  }  // doGet

}
