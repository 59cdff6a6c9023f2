package se.lantador;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Opens a client-mode TLS socket to hostAddress:port, waits a bounded time for the handshake, and
 * exchanges request/reply byte arrays, reconnecting when the previous exchange failed.
 */
public class SSLServerConnection {
  private static final String RCS_ID="RCS_ID=$Id: SSLServerConnection.java 7430 2007-11-19 07:43:09Z devuser $";

  /**
   * Cap on the bytes gathered for one reply in readSocket, 50*1000 = 50000.
   */
  private final int MAX_POSSIBLE_MESSAGE_SIZE=50*1000;

  //Classes and methods resolved by reflection, so the implementations can be chosen through system properties
  //THE CLASSES
  static Class KeyManagerFactoryClass, SSLContextClass, TrustManagerFactoryClass;
  /**
   * Stays null when the class cannot be loaded, and then read timeouts are never flagged and
   * retries continue.
   */
  static Class SocketTimeoutExceptionClass;
  static String ExplicitDefaultProviderName;
  //THE CONCRETE METHODS
  static Method initContextMethod,
          initKMFMethod,
          initTMFMethod,
          ctxGetInstanceMethod,
          ctxGetInstanceWithProvider,
          getInstanceTMFMethod,//factories
          getDefaultAlgorithmKMFMethod,
          getInstanceKMFMethod,
          getDefaultAlgorithmTMF,
          getKeyManagers,
          getTrustManagers;
  static {
    // Any class or method that cannot be resolved ends in an Error, so this class fails to load
    // rather than run half-initialised.
    try {
      String sKeyManagerFactory=System.getProperty("se.lantador.KeyManagerFactory");
      String sSSLContext=System.getProperty("se.lantador.SSLContext");
      String sTrustManagerFactory=System.getProperty("se.lantador.TrustManagerFactory");
      ExplicitDefaultProviderName=System.getProperty("se.lantador.ProviderName");//default
      // A class named by the property must offer the same public static getInstance and
      // getDefaultAlgorithm methods as the javax.net.ssl class it replaces.
      KeyManagerFactoryClass=Class.forName( sKeyManagerFactory==null?"javax.net.ssl.KeyManagerFactory":sKeyManagerFactory );
      SSLContextClass=Class.forName( sSSLContext==null?"javax.net.ssl.SSLContext":sSSLContext );
      TrustManagerFactoryClass=Class.forName( sTrustManagerFactory==null?"javax.net.ssl.TrustManagerFactory":sTrustManagerFactory );
      //initigate necessary methods
      initKMFMethod=KeyManagerFactoryClass.getMethod("init",//kmf
              new Class[]{KeyStore.class,
                          char[].class});
      initTMFMethod=TrustManagerFactoryClass.getMethod("init",//tmf
              new Class[]{KeyStore.class});
      ctxGetInstanceMethod=SSLContextClass.getMethod("getInstance",//ctx
              new Class[]{String.class});
      // Parameters are the protocol, then the provider name.
      ctxGetInstanceWithProvider=SSLContextClass.getMethod("getInstance",//ctx
              new Class[]{String.class,
                          String.class});
      getInstanceTMFMethod=TrustManagerFactoryClass.getMethod("getInstance",//factories
              new Class[]{String.class});
      getInstanceKMFMethod=KeyManagerFactoryClass.getMethod("getInstance",
              new Class[]{String.class});
      // A null parameter array selects the no-argument method.
      getDefaultAlgorithmKMFMethod=KeyManagerFactoryClass.getMethod("getDefaultAlgorithm",null);//kmf
      getDefaultAlgorithmTMF=TrustManagerFactoryClass.getMethod("getDefaultAlgorithm",null);//tmf
      getKeyManagers=KeyManagerFactoryClass.getMethod("getKeyManagers",null);//kmf
      getTrustManagers=TrustManagerFactoryClass.getMethod("getTrustManagers",null);//tmf
      //SSLContext.init(KeyManager[], TrustManager[], SecureRandom)
      Method[] methods=SSLContextClass.getMethods();
      // Matched by its printed signature because the parameter types belong to the chosen context
      // class; the first method naming init, KeyManager and TrustManager wins.
      for(int i=0;i<methods.length;i++){
        String s=methods[i].toString();
        if(-1!=s.indexOf("init") && -1!=s.indexOf("KeyManager") && -1!=s.indexOf("TrustManager")){
          initContextMethod=methods[i];
          break;
        }
      }
      if(null==initContextMethod)
        throw new NoSuchMethodError("No such method: SSLContext.init(KeyManager[], TrustManager[], SecureRandom)");
    }catch(NoSuchMethodException nsme){
      nsme.printStackTrace(System.err);
      throw new Error(nsme.getMessage());
    }catch(ClassNotFoundException cnfe){
      cnfe.printStackTrace(System.err);
      throw new Error(cnfe.getMessage());
    }
    // Looked up on its own so that its absence does not stop the class from loading.
    try{
      SocketTimeoutExceptionClass=Class.forName("java.net.SocketTimeoutException");
    }catch(ClassNotFoundException cnfe){
      SocketTimeoutExceptionClass=null;
    }
  }

  private int logLevelDepth=10;
  private String trustManagerFactoryAlgorithm=null, keyManagerFactoryAlgorithm=null,
                 SSLImplementationProvider=null;
  private Object keyManagerFactory=null, trustManagerFactory=null;
  /**
   * Created once and reused for every new socket.
   */
  private SSLSocketFactory sslSocketFactory=null;
  private Object ctx=null;
  /**
   * Empty until the handshake listener stores the negotiated suite.
   */
  private String cipherSuite="";

  /**
   * A null algorithm falls back to the factory's default algorithm.
   */
  private Object createKeyManagerFactory(String keyManagerFactoryAlgorithm)
  throws Exception{
    if(null==keyManagerFactoryAlgorithm)
      keyManagerFactoryAlgorithm=(String)getDefaultAlgorithmKMFMethod.invoke(null,null);
    return getInstanceKMFMethod.invoke(null,new Object[]{keyManagerFactoryAlgorithm});
  }

  private Object createTrustManagerFactory(String trustManagerFactoryAlgorithm)
  throws Exception{
    if(null==trustManagerFactoryAlgorithm)
      trustManagerFactoryAlgorithm=(String)getDefaultAlgorithmTMF.invoke(null,null);
    return getInstanceTMFMethod.invoke(null,new Object[]{trustManagerFactoryAlgorithm});
  }

  /**
   * A null provider lets the platform pick the TLS implementation.
   */
  private Object createSSLContext(String provider)
  throws Exception{
    if(null!=provider){
      //the protocol goes first, then the provider
      return ctxGetInstanceWithProvider.invoke(null,new Object[]{"TLS",provider});
    }else{
      return ctxGetInstanceMethod.invoke(null,new Object[]{"TLS"});
    }
  }

  //keystore/truststore
  private String keyStorePath=null;
  private char[] passPhrase=null;

  //connection
  private String hostAddress=null;
  private int port=-1;//portNumber

  //maxWaitTimeForHandshakeToComplete
  private int maxWaitTimeForHandshakeToComplete=0;
  /**
   * Shared by init, InitialiserThread and the handshake listener to hand over the handshake
   * result.
   */
  private Object mutex=new Object();
  private ReactOnHandshakeCompleted handshakeListener=null;
  /**
   * Written by the handshake listener's thread and read by init, hence volatile.
   */
  private volatile boolean handshakecompleted=false;
  /**
   * Starts true so the first sendAndReceive connects.
   */
  private volatile boolean reInitNeeded=true;
  private volatile SSLSocket socket;
  /**
   * Milliseconds, 30*1000 = 30000, applied to each new plain socket before it is wrapped.
   */
  private int maxSocketReadWait=30*1000;

  /**
   * The keystore is read only once per instance, even if the socket factory were rebuilt.
   */
  private boolean trustAndKeyManagersHaveBeenInitialized=false;
  private boolean socketReadTimedOut=false;

  /**
   * The socket factory is built on the first call and cached; every call opens a fresh TCP
   * connection.
   */
  private SSLSocket createAndInitSSLSocket()
  throws Exception{
    if(null==sslSocketFactory){
      trustManagerFactory=trustManagerFactory==null?createTrustManagerFactory(trustManagerFactoryAlgorithm):trustManagerFactory;
      keyManagerFactory=keyManagerFactory==null?createKeyManagerFactory(keyManagerFactoryAlgorithm):keyManagerFactory;
      // The same keystore and pass phrase serve as both key store and trust store.
      if(!trustAndKeyManagersHaveBeenInitialized){
        KeyStore ks=KeyStore.getInstance("JKS");
        FileInputStream fis=new FileInputStream(keyStorePath);
        ks.load(fis, passPhrase);
        fis.close();
        initKMFMethod.invoke(keyManagerFactory,new Object[]{ks,passPhrase});
        initTMFMethod.invoke(trustManagerFactory,new Object[]{ks});
        trustAndKeyManagersHaveBeenInitialized=true;
      }
      //create and init the SSLContext, then obtain its socket factory
      Object ctx=createSSLContext(SSLImplementationProvider);
      // A null SecureRandom makes the context use its default source of randomness.
      initContextMethod.invoke(ctx,new Object[]{
         getKeyManagers.invoke(keyManagerFactory,null),
         getTrustManagers.invoke(trustManagerFactory,null),
         null});
      Method getSocketFactory=SSLContextClass.getMethod("getSocketFactory",null);
      sslSocketFactory=(SSLSocketFactory)getSocketFactory.invoke(ctx,null);
    }
    Socket sock = new Socket(hostAddress, port);
    // The read timeout set here still governs reads through the SSL layer wrapped around this
    // socket.
    sock.setSoTimeout(maxSocketReadWait);//milliseconds
    sock.setTcpNoDelay(false);
    // autoClose is true, so closing the SSL socket also closes the TCP socket.
    socket=(SSLSocket)sslSocketFactory.createSocket(sock, hostAddress, port, true);
    return socket;
  }

  /**
   * Set the max time to wait for data to be received.
   * See {@link Socket#setSoTimeout(int)}.
   * Defaults to 30 seconds (30*1000).
   * @param maxWait The maximum number of milliseconds.
   */
  public void setMaxSocketReadWait(int maxWait) {
    // Only sockets created after this call use the new value; 0 means reads wait with no limit.
    maxSocketReadWait=maxWait; //milliseconds
  }

  /**
   * Get the max time to wait for data to be received.
   * See {@link Socket#setSoTimeout(int)}.
   * Defaults to 30 seconds (30*1000).
   * @return The maximum number of milliseconds.
   */
  public int getMaxSocketReadWait() {
    return maxSocketReadWait;
  }

  /**
   * Get the previously set (if any) trust manager algorithm.
   * @return The algorithm, or <tt>null</tt> if none has been set.
   */
  public String getTrustManagerAlgorithm(){
    return trustManagerFactoryAlgorithm;
  }
  /**
   * If not null, specify which algorithm to use for trust manager factories.<br>
   * Otherwise the default algorithm will be used, as returned by:<br>
   * <code>TrustManagerFactory.getDefaultAlgorithm()</code> .
   */
  public void setTrustManagerFactoryAlgorithm(String aTrustManagerFactoryAlgorithm){
    trustManagerFactoryAlgorithm=aTrustManagerFactoryAlgorithm;
  }
  /**
   * Get the previously set (if any) key manager algorithm.
   * @return The algorithm, or <tt>null</tt> if none has been set.
   */
  public String getKeyManagerAlgorithm(){
    return keyManagerFactoryAlgorithm;
  }
  /**
   * If not null, specify which algorithm to use,
   * e.g "SunX509", for key manager factories.<br>
   * Otherwise the default algorithm will be used, as returned by:<br>
   * <code>KeyManagerFactory.getDefaultAlgorithm()</code> .
   */
  public void setKeyManagerFactoryAlgorithm(String aKeyManagerFactoryAlgorithm){
    keyManagerFactoryAlgorithm=aKeyManagerFactoryAlgorithm;
  }
  /**
   * Set the provider to obtain the SSL implementation from,
   * e.g "SunJSSE".
   * @param aSSLImplementationProvider The provider or <tt>null</tt> to use the default.
   */
  public void setSSLImplementationProvider(String aSSLImplementationProvider){
    SSLImplementationProvider=aSSLImplementationProvider;
  }
  /**
   * Get the previously set (if any) SSL implementation provider.
   * @return The provider or <tt>null</tt> if none/default.
   */
  public String getSSLImplementationProvider(){
    return SSLImplementationProvider;
  }

  /**
   * This method must not be called while an {@link #init()} is busy ini-
   * tializing, i.e not until {@link #init()} has returned. Otherwise, if
   * no connection has been established yet, what is returned could be
   * just an empty string.
   * @return The cipher suite used in the current SSL-socket connection.
   */
  public String getCipherSuite() {
    return cipherSuite;
  }

  /**
   * The pass phrase array is kept by reference, so later changes by the caller affect keystore
   * loading.
   */
  public SSLServerConnection(String hostAddress, int portNumber, int maxWaitTimeForHandshakeToComplete, String keyStorePath, char[] passPhrase)
  throws FilterException{
    if(null==hostAddress)
      throw new FilterException("Host address cannot be null");
    if(null==keyStorePath)
      throw new FilterException("The path to the keystore cannot be null");
    this.hostAddress=hostAddress;
    this.port=portNumber;
    this.maxWaitTimeForHandshakeToComplete=maxWaitTimeForHandshakeToComplete;
    this.keyStorePath=keyStorePath;
    this.passPhrase=passPhrase;
    SSLImplementationProvider=ExplicitDefaultProviderName;
  }

  public SSLServerConnection(String hostAddress, int portNumber, int maxWaitTimeForHandshakeToComplete, String keyStorePath, String sPassPhrase)
  throws FilterException{
    if(null==hostAddress)
      throw new FilterException("Host address cannot be null");
    if(null==keyStorePath)
      throw new FilterException("The path to the keystore cannot be null");
    this.hostAddress=hostAddress;
    this.port=portNumber;
    this.maxWaitTimeForHandshakeToComplete=maxWaitTimeForHandshakeToComplete;
    this.keyStorePath=keyStorePath;
    // A null sPassPhrase throws NullPointerException here.
    this.passPhrase=sPassPhrase.toCharArray();
  }

  /**
   * Does nothing when no socket is open; afterwards the next sendAndReceive has to reconnect.
   */
  public void closeConnection()
  throws IOException{
    if(null==socket)
      return;
    try{socket.removeHandshakeCompletedListener(handshakeListener);}catch(Exception exp){}
    socket.close();
    socket=null;
  }

  /**
   * Connects and handshakes on its own thread so init can limit how long it waits.
   */
  private class InitialiserThread extends Thread{
    public Exception error=null;
    /**
     * Closing the socket unblocks a connect or handshake stuck in I/O, which an interrupt alone
     * would not do; init is then woken.
     */
    public void interrupt(){
      super.interrupt();
      try{socket.removeHandshakeCompletedListener(handshakeListener);}catch(Exception exp){}
      try{socket.close();}catch(Exception exp){}
      socket=null;
      synchronized (mutex) {
        mutex.notifyAll();//wake up the waiting init()
      }
    }
    public void run(){
      try{
        socket = createAndInitSSLSocket();
        handshakeListener = new ReactOnHandshakeCompleted(mutex);
        socket.addHandshakeCompletedListener(handshakeListener);
        // Must be set before the handshake starts.
        socket.setUseClientMode(true);
        //Exclude the anonymous cipher suites, which do not do any authentication at all.
        String[] cipherSuites=socket.getEnabledCipherSuites();
        // Suites whose names contain "anon" are removed; the first pass sizes the array, e.g. 10
        // suites with 3 anonymous give 7.
        int anon=0;
        for(int i=0;i<cipherSuites.length;i++){
          if(0<cipherSuites[i].indexOf("anon")){
            anon++;
          }
        }
        String[] enabledCipherSuites=new String[cipherSuites.length-anon];
        int noanon=0;
        for(int i=0;i<cipherSuites.length;i++){
          if(0>cipherSuites[i].indexOf("anon")){
            enabledCipherSuites[noanon++]=cipherSuites[i];
          }
        }
        socket.setEnabledCipherSuites(enabledCipherSuites);
        // Blocks until the handshake ends; on success the listener sets handshakecompleted and
        // wakes init.
        socket.startHandshake();
      }catch(Exception exp){
        this.error=exp;
        // Resolves to the overridden interrupt above, which closes the socket and wakes init at
        // once instead of leaving it to time out.
        Thread.currentThread().interrupt();
      }
    }
  }//=====InitialiserThread

  /**
   * Connects with the server and performs the SSL handshake, waiting at most
   * maxWaitTimeForHandshakeToComplete milliseconds for it to complete.
   * Throws a {@link SocketErrorException} if the handshake did not complete.
   */
  public void init()
  throws SocketErrorException{
    // Cleared first so a result from an earlier connection cannot count.
    handshakecompleted=false;
    try{
      InitialiserThread it=new InitialiserThread();
      // The thread is started while holding the mutex, so its notify cannot fire before init is
      // waiting.
      synchronized (mutex) {
        it.start();
        //notified when the handshake completes or the initialisation fails
        mutex.wait(maxWaitTimeForHandshakeToComplete);
      }
      // A timeout and a failure wakeup both end here; only handshakecompleted decides success.
      if(!handshakecompleted){
        // A live thread is still connecting and is stopped through its interrupt; otherwise it has
        // ended and only the socket needs closing.
        if(it.isAlive()){
          try{
            it.interrupt();
          }catch(Exception exp){
          }
        }else{
          try{
            closeConnection();
          }catch(Exception exp){
          }
        }
        String error="Unable to perform handshake";
        if(null!=it.error){
          //An InvocationTargetException without a message carries its reason in the target exception.
          if(null==it.error.getMessage() && it.error instanceof InvocationTargetException){
            error+=" - "+((InvocationTargetException)it.error).getTargetException().getMessage();
          }else{
            error+=" - ["+it.error.getClass().getName()+"] "+it.error.getMessage();
          }
        }
        throw new SocketErrorException(error);
      }
    }catch(InterruptedException iexp){
      throw new SocketErrorException("Could not Initialize : "+iexp.getMessage());
    }
  }

  /**
   * Writes to output stream up to length specified by msg.
   */
  private synchronized boolean writeSocket(byte [] sendMsg)
  throws IOException{
    OutputStream os = socket.getOutputStream();
    os.write(sendMsg, 0, sendMsg.length);
    os.flush();
    return(true);
  }

  /**
   * Reads until no more bytes are immediately available, so a reply ends wherever arrival pauses;
   * rcvMsg is scratch space and a new array is returned, e.g. reads of 1000 and 400 bytes give
   * 1400.
   */
  private synchronized byte [] readSocket(byte[] rcvMsg)
  throws IOException, SocketErrorException{
    byte [] totalMsg = null;
    socketReadTimedOut=false;
    try {
    InputStream is = socket.getInputStream();
    do {
      int len = is.read(rcvMsg, 0, rcvMsg.length);
      if (len>0) {
        byte[] newMsg;
        if (totalMsg==null) {
          newMsg=new byte[len];
          System.arraycopy(rcvMsg,0, newMsg,0, len);
        } else if ((totalMsg.length+len)>MAX_POSSIBLE_MESSAGE_SIZE) {
          throw new SocketErrorException("Too much data sent from server (>="+(totalMsg.length+len)+")");
        } else {
          newMsg=new byte[totalMsg.length+len];
          System.arraycopy(totalMsg,0, newMsg,0, totalMsg.length);
          System.arraycopy(rcvMsg,0, newMsg,totalMsg.length, len);
        }
        totalMsg=newMsg;
      } else {
        // A read returning 0 or -1, end of stream, counts as a failed exchange.
        throw new SocketErrorException("No data read");
      }
    } while (is.available()>0);
    return(totalMsg);
    } catch (InterruptedIOException iioe) {
      // The exception class is compared by reflection; a timeout flag stops sendAndReceive from
      // retrying.
      if (SocketTimeoutExceptionClass!=null&&SocketTimeoutExceptionClass.isInstance(iioe)) {
        socketReadTimedOut=true;
      }
      throw iioe;
    }
  }

  /**
   * Do a <code>sendAndReceive</code>, retrying on failure unless the read attempt timed out.
   * @param sendMsg  The data buffer to send.
   * @param rcvMsg  Receive data buffer.
   * @param nrRetries  The max nr of attempts.
   * @return The data received.
   */
  public synchronized byte [] sendAndReceive(byte [] sendMsg, byte [] rcvMsg
  , int nrRetries)
  throws SocketErrorException{
    // nrRetries is the total number of attempts: 3 allows three calls, and 0 or 1 allow one.
    int i=0;
    while (true) {
      try {
        return sendAndReceive(sendMsg,rcvMsg);
      } catch(SocketErrorException see){
        // A timed-out read is not retried because the request has already been written.
        if(socketReadTimedOut || i>=nrRetries-1){//out of luck
          throw see;
        }
      }
      i++;
    }
  }//sendAndReceive

  public boolean isReInitNeeded(){
    return reInitNeeded;
  }

  /**
   * On exit, reInitNeeded will determine whether it would have been better to re-new
   * the connection and send again.
   */
  private synchronized byte [] sendAndReceive(byte [] sendMsg, byte [] rcvMsg)
  throws SocketErrorException{
    // Reconnects after any earlier failure, an unfinished handshake or a closed socket.
    if(reInitNeeded || !handshakecompleted || null==socket){
      handshakecompleted=false;
      try{
        init();
        // Cleared only once init has succeeded.
        reInitNeeded=false;
      }catch(SocketErrorException see){
        reInitNeeded=true;
        try{closeConnection();}catch(Exception exp){}
        throw see;
      }
    }
    try{
      writeSocket(sendMsg);
      return(readSocket(rcvMsg));
    }catch(SocketErrorException see){
      // Every failed exchange closes the socket and forces a reconnect on the next call.
      reInitNeeded=true;
      try{closeConnection();}catch(IOException ioe){}
      throw see;
    }catch(IOException ioex){
      reInitNeeded=true;
      try{closeConnection();}catch(IOException ioe){}
      throw new SocketErrorException("Error while trying to read/write socket",ioex);
    }
  }

  /**
   * Class used to implement the HandshakeCompletedListener interface.
   * This listener is called after the SSL handshake has completed, sets
   * handshakecompleted to true and wakes up the waiting {@link #init()}.
   */
  private class ReactOnHandshakeCompleted implements HandshakeCompletedListener {
    private Object lock;
    public ReactOnHandshakeCompleted(Object mutex) {
      lock = mutex;
    }

    public void handshakeCompleted(HandshakeCompletedEvent event) {
      // The flag is set before notifying so the woken init sees the result.
      handshakecompleted=true;
      cipherSuite=event.getCipherSuite();
      synchronized (lock) {
        lock.notifyAll();
      }
    }
  }
}
