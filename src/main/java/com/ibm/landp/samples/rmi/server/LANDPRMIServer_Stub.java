/*
 * Client-side proxy that forwards the three LANDPRMIServerI calls over the remote reference held
 * in ref. The static initializer checks whether RemoteRef offers invoke(Remote, Method, Object[],
 * long); if it does, it sets useNewInvoke and caches the interface's Method objects, and each call
 * then passes its Method, boxed arguments and a per-method constant to that invoke. Otherwise each
 * call opens a RemoteCall by index into operations with interfaceHash, writes its arguments to the
 * call's output stream and reads the return value from its input stream. Declared exceptions pass
 * through unchanged, and any other checked exception becomes UnexpectedException.
 */
package com.ibm.landp.samples.rmi.server;

public final class LANDPRMIServer_Stub
    extends java.rmi.server.RemoteStub
    implements com.ibm.landp.samples.rmi.LANDPRMIServerI, java.rmi.Remote {
    /**
     * The array position of each operation is the index passed to newCall on the fallback path
     * (registerRMI 0, sendRMI 1, unregisterRMI 2), so reordering the entries would route calls to
     * the wrong method.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("int registerRMI()"),
	new java.rmi.server.Operation("com.ibm.landp.Cprb sendRMI(int, com.ibm.landp.Cprb)"),
	new java.rmi.server.Operation("boolean unregisterRMI(int)")
    };
    
    /**
     * Sent with each fallback newCall alongside the operation index; the useNewInvoke path does
     * not use it.
     */
    private static final long interfaceHash = 5374777294163271361L;
    
    private static final long serialVersionUID = 2;
    
    /**
     * Set by the static initializer; every remote method reads it to choose between the
     * Method-based invoke and the RemoteCall path.
     */
    private static boolean useNewInvoke;
    private static java.lang.reflect.Method $method_registerRMI_0;
    private static java.lang.reflect.Method $method_sendRMI_1;
    private static java.lang.reflect.Method $method_unregisterRMI_2;
    /**
     * Each class$ field starts null, is filled the first time the static initializer needs that
     * class, and is reused on later lookups.
     */
    static java.lang.Class class$java$rmi$server$RemoteRef;
    static java.lang.Class class$java$rmi$Remote;
    static java.lang.Class class$java$lang$reflect$Method;
    static java.lang.Class class$Ljava$lang$Object$$;
    static java.lang.Class class$com$ibm$landp$samples$rmi$LANDPRMIServerI;
    static java.lang.Class class$com$ibm$landp$Cprb;
    
    static {
	try {
	    java.lang.Class remoteRefClass = (class$java$rmi$server$RemoteRef != null) ? class$java$rmi$server$RemoteRef : (class$java$rmi$server$RemoteRef = class$("java.rmi.server.RemoteRef"));
	    // Parameter types of invoke(Remote, Method, Object[], long); the Object array type is
	    // loaded by its binary name.
	    java.lang.Class[] invokeParameterTypes = {(class$java$rmi$Remote != null) ? class$java$rmi$Remote : (class$java$rmi$Remote = class$("java.rmi.Remote")), (class$java$lang$reflect$Method != null) ? class$java$lang$reflect$Method : (class$java$lang$reflect$Method = class$("java.lang.reflect.Method")), (class$Ljava$lang$Object$$ != null) ? class$Ljava$lang$Object$$ : (class$Ljava$lang$Object$$ = class$("[Ljava.lang.Object;")), Long.TYPE};
	    // Only probes for the method: the result is discarded, and a NoSuchMethodException here
	    // leaves useNewInvoke false.
	    remoteRefClass.getMethod("invoke", invokeParameterTypes);
	    useNewInvoke = true;
	    java.lang.Class serverIRef = (class$com$ibm$landp$samples$rmi$LANDPRMIServerI != null) ? class$com$ibm$landp$samples$rmi$LANDPRMIServerI : (class$com$ibm$landp$samples$rmi$LANDPRMIServerI = class$("com.ibm.landp.samples.rmi.LANDPRMIServerI"));
	    $method_registerRMI_0 = serverIRef.getMethod("registerRMI", new java.lang.Class[] {});
	    serverIRef = (class$com$ibm$landp$samples$rmi$LANDPRMIServerI != null) ? class$com$ibm$landp$samples$rmi$LANDPRMIServerI : (class$com$ibm$landp$samples$rmi$LANDPRMIServerI = class$("com.ibm.landp.samples.rmi.LANDPRMIServerI"));
	    // sendRMI is looked up with an int and a Cprb parameter, matching its signature in
	    // LANDPRMIServerI.
	    $method_sendRMI_1 = serverIRef.getMethod("sendRMI", new java.lang.Class[] {Integer.TYPE, (class$com$ibm$landp$Cprb != null) ? class$com$ibm$landp$Cprb : (class$com$ibm$landp$Cprb = class$("com.ibm.landp.Cprb"))});
	    serverIRef = (class$com$ibm$landp$samples$rmi$LANDPRMIServerI != null) ? class$com$ibm$landp$samples$rmi$LANDPRMIServerI : (class$com$ibm$landp$samples$rmi$LANDPRMIServerI = class$("com.ibm.landp.samples.rmi.LANDPRMIServerI"));
	    $method_unregisterRMI_2 = serverIRef.getMethod("unregisterRMI", new java.lang.Class[] {Integer.TYPE});
	} catch (NoSuchMethodException e) {
	    useNewInvoke = false;
	}
    }
    
    /** Constructors */
    public LANDPRMIServer_Stub() {
	super();
    }
    public LANDPRMIServer_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    // loads a class by name for the reflective lookups above
    static java.lang.Class class$(java.lang.String className) {
	try {
	    return java.lang.Class.forName(className);
	} catch (java.lang.ClassNotFoundException e) {
	    // A missing class becomes NoClassDefFoundError, an Error, so the static initializer's
	    // NoSuchMethodException catch does not absorb it.
	    throw new java.lang.NoClassDefFoundError(e.getMessage());
	}
    }
    
    // Implementation of remote methods
    public int registerRMI() 
	throws com.ibm.landp.LandpCommunicationException, java.rmi.RemoteException 
    {
	try {
	    if (useNewInvoke) {
		// The long argument identifies registerRMI to the remote reference; null stands for no
		// arguments, and the boxed Integer reply is unwrapped.
		Object $result = ref.invoke(this, $method_registerRMI_0, null, 4300945314782114945L);
		return ((Integer) $result).intValue();
	    } else {
		// Index 0 in operations selects registerRMI.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
		// The finally block below that calls done is entered only after this invoke has returned.
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    int $result = in.readInt();
		    return $result;
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    // Releases the call whether reading the int succeeded or failed.
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.ibm.landp.LandpCommunicationException e) {
	    throw e;
	} catch (Exception e) {
	    // Reached only by checked exceptions that registerRMI does not declare; wrapping them
	    // keeps its throws clause accurate.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public com.ibm.landp.Cprb sendRMI(int $param_int_1, com.ibm.landp.Cprb $param_com_ibm_landp_Cprb_2) 
	throws com.ibm.landp.BadRouterRCException, com.ibm.landp.BadServerRCException, com.ibm.landp.InvalidCprbException, com.ibm.landp.LandpCommunicationException, java.rmi.RemoteException 
    {
	try {
	    if (useNewInvoke) {
		// The int id is boxed as an Integer to fit the Object[] arguments, and the reply is cast
		// back to Cprb.
		Object $result = ref.invoke(this, $method_sendRMI_1, new java.lang.Object[] {new java.lang.Integer($param_int_1), $param_com_ibm_landp_Cprb_2}, 5101351264983396367L);
		return ((com.ibm.landp.Cprb) $result);
	    } else {
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 1, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    // Arguments are written in parameter order, id first and then the Cprb, as in the
		    // sendRMI signature listed in operations.
		    out.writeInt($param_int_1);
		    out.writeObject($param_com_ibm_landp_Cprb_2);
		} catch (java.io.IOException e) {
		    // A write failure before the call is sent is reported as MarshalException, which is a
		    // RemoteException.
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // readObject needs the Cprb class available locally; if it is missing, the
		    // ClassNotFoundException is reported as UnmarshalException.
		    java.lang.Object $result = in.readObject();
		    return ((com.ibm.landp.Cprb) $result);
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} catch (java.lang.ClassNotFoundException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.ibm.landp.BadRouterRCException e) {
	    throw e;
	} catch (com.ibm.landp.BadServerRCException e) {
	    throw e;
	} catch (com.ibm.landp.InvalidCprbException e) {
	    throw e;
	} catch (com.ibm.landp.LandpCommunicationException e) {
	    throw e;
	} catch (Exception e) {
	    // Only undeclared checked exceptions reach here; RemoteException and the four declared
	    // LANDP exceptions are rethrown untouched above.
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
    
    public boolean unregisterRMI(int $param_int_1) 
	throws com.ibm.landp.LandpCommunicationException, java.rmi.RemoteException 
    {
	try {
	    if (useNewInvoke) {
		// Boxes the id and unwraps the Boolean reply, which RMIReq.unregister returns as its
		// result.
		Object $result = ref.invoke(this, $method_unregisterRMI_2, new java.lang.Object[] {new java.lang.Integer($param_int_1)}, 7092350229372740097L);
		return ((Boolean) $result).booleanValue();
	    } else {
		// Index 2 in operations selects unregisterRMI.
		java.rmi.server.RemoteCall call = ref.newCall((java.rmi.server.RemoteObject) this, operations, 2, interfaceHash);
		try {
		    java.io.ObjectOutput out = call.getOutputStream();
		    out.writeInt($param_int_1);
		} catch (java.io.IOException e) {
		    throw new java.rmi.MarshalException("error marshalling arguments", e);
		}
		ref.invoke(call);
		try {
		    java.io.ObjectInput in = call.getInputStream();
		    // The reply is a single primitive boolean read directly from the stream.
		    boolean $result = in.readBoolean();
		    return $result;
		} catch (java.io.IOException e) {
		    throw new java.rmi.UnmarshalException("error unmarshalling return", e);
		} finally {
		    ref.done(call);
		}
	    }
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (com.ibm.landp.LandpCommunicationException e) {
	    throw e;
	} catch (Exception e) {
	    throw new java.rmi.UnexpectedException("undeclared checked exception", e);
	}
    }
}
