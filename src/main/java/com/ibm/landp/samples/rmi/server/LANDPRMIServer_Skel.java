/*
 * Dispatches remote calls to a LANDPRMIServer object. dispatch first settles the operation number:
 * from a per-method hash when opnum is negative, or by checking the interface hash otherwise. It
 * then casts the target, reads any arguments from the call's input stream and releases that
 * stream. Next it invokes the matching server method and writes the result to the result stream.
 * Read failures become UnmarshalException and write failures become MarshalException, while
 * exceptions from the server methods propagate out of dispatch unchanged.
 */
package com.ibm.landp.samples.rmi.server;

public final class LANDPRMIServer_Skel
  implements java.rmi.server.Skeleton
{
/**
 * The array index of each operation is the opnum that the switch in dispatch handles, so the order
 * must stay registerRMI, sendRMI, unregisterRMI.
 */
private static final java.rmi.server.Operation[] operations = {
    new java.rmi.server.Operation("int registerRMI()"),
    new java.rmi.server.Operation("com.ibm.landp.Cprb sendRMI(int, com.ibm.landp.Cprb)"),
    new java.rmi.server.Operation("boolean unregisterRMI(int)") };

    private static final long interfaceHash = 5374777294163271361L;

    public java.rmi.server.Operation[] getOperations()
    {
        // A clone is returned so callers cannot change the shared static array.
        return operations.clone();
    }

public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash) throws java.lang.Exception
    {
          if (opnum < 0) {
              // Each known method hash maps to its index in operations, and any other hash is
              // rejected before the target is touched.
              if (hash == 4300945314782114945L) { opnum = 0; }
              else if (hash == 5101351264983396367L) { opnum = 1; }
              else if (hash == 7092350229372740097L) { opnum = 2; }
              else throw new java.rmi.UnmarshalException("invalid method hash");
          } else {
              // A non-negative opnum is accepted only when the caller's hash equals this
              // interface's hash.
              if (hash != interfaceHash)
                  throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
          }

          LANDPRMIServer server = (LANDPRMIServer) obj;
          switch (opnum) {
          case 0:
          {
              // registerRMI takes no arguments, so the input stream is released straight away.
              call.releaseInputStream();
              int result = server.registerRMI();
              try {
                  java.io.ObjectOutput out = call.getResultStream(true);
                  out.writeInt(result);
              } catch (java.io.IOException e) {
                  throw new java.rmi.MarshalException("error marshalling return", e);
              }
          }
          break;

          case 1:
          {
              int ar_id;
              com.ibm.landp.Cprb ar_theBuffer;
              try {
                  java.io.ObjectInput in = call.getInputStream();
                  ar_id = in.readInt();
                  ar_theBuffer = (com.ibm.landp.Cprb) in.readObject();
              } catch (java.io.IOException e) {
                  throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
              } catch (java.lang.ClassNotFoundException e) {
                  throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
              } finally {
                  // Releasing in finally frees the stream whether or not reading the arguments
                  // succeeded.
                  call.releaseInputStream();
              }
              com.ibm.landp.Cprb result = server.sendRMI(ar_id, ar_theBuffer);
              try {
                  java.io.ObjectOutput out = call.getResultStream(true);
                  out.writeObject(result);
              } catch (java.io.IOException e) {
                  throw new java.rmi.MarshalException("error marshalling return", e);
              }
          }
          break;

          case 2:
          {
              int ar_connectionID;
              try {
                  java.io.ObjectInput in = call.getInputStream();
                  ar_connectionID = in.readInt();
              } catch (java.io.IOException e) {
                  throw new java.rmi.UnmarshalException("error unmarshalling arguments", e);
              } finally {
                  call.releaseInputStream();
              }
              boolean result = server.unregisterRMI(ar_connectionID);
              try {
                  java.io.ObjectOutput out = call.getResultStream(true);
                  out.writeBoolean(result);
              } catch (java.io.IOException e) {
                  throw new java.rmi.MarshalException("error marshalling return", e);
              }
          }
          break;

          default:
              // Only a non-negative opnum above 2 that passed the interface hash check reaches
              // this case.
              throw new java.rmi.UnmarshalException("invalid method number");
      }
          }
}
