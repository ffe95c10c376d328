/*
 * Accepts TCP connections on one port in a background thread that either full constructor starts.
 * Each socket goes to a new ReadThread built around the InputProcessor and whichever of
 * PackageReceiver or ServerPackageProcessor was supplied. A counter of live read threads rises on
 * each accept and falls in socketClosed, which each ReadThread calls back through the listener
 * registered on it. When maxThreads is positive, the accept loop blocks until the counter drops
 * below it. stop ends the loop by closing the server socket.
 */
package com.obmerex.cte.services.tcpip;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

public class ListenThread implements Runnable,SocketClosedListener{
  /**
   * Checked once per accepted socket; stop also closes the server socket, so a blocked accept
   * throws and the loop ends.
   */
  boolean isStop=false;
  static boolean debug=false;
  ServerSocket socket;
  int port;

  PackageReceiver packageReceiver=null;
  InputProcessor inputProcessor=null;
  ServerPackageProcessor srvPackageProcessor=null;
  boolean keepAlive=false;
  int maxThreads=0,currentThreadSize=0;
  Vector readThreads=new Vector(10);

  static{
    // True only when the system property debugMode is set to true, ignoring case.
    debug=Boolean.getBoolean("debugMode");
  }

  private NewSocketAcceptListener aListener=null;

  public void setNewSocketAcceptListener(NewSocketAcceptListener l){
    this.aListener=l;
  }

  /**
   * Starts no thread and sets no port or processors.
   */
  public ListenThread() {
  }

  public ListenThread(int port,InputProcessor input,PackageReceiver rec,boolean keepAlive) {
    this.port=port;
    this.inputProcessor = input;
    this.packageReceiver=rec;
    this.keepAlive = keepAlive;

    // Fields are assigned before start, so run sees them.
    Thread aThread=new Thread(this);
    aThread.setName("Listen thread listen at port: "+port);
    aThread.start();
  }

  public ListenThread(int port,InputProcessor input,ServerPackageProcessor spp,boolean keepAlive) {
    this.port=port;
    this.inputProcessor = input;
    this.srvPackageProcessor=spp;
    this.keepAlive = keepAlive;

    Thread aThread=new Thread(this);
    aThread.setName("Listen thread listen at port: "+port);
    aThread.start();
  }

  public void run() {
    try {
      trace("Listen thread listen at port: "+port,true);
      socket=new ServerSocket(port,100);
    }
    catch (Exception ex) {
      trace("Failed to listen: "+ex,true);
      return;
    }

    while(isStop==false){
      try {
        Socket aSocket=socket.accept();
        if(aSocket != null){
          ReadThread aReadThread=null;
          if(packageReceiver!=null)
            aReadThread = new ReadThread(aSocket, this.inputProcessor,
                                         this.packageReceiver, this.keepAlive);
          else if(srvPackageProcessor!=null)
            aReadThread = new ReadThread(aSocket, this.inputProcessor,
                                         this.srvPackageProcessor, this.keepAlive);
          else{
            // With neither a receiver nor a processor, the listener stops accepting.
            return;
          }
          synchronized(this){
            currentThreadSize++;
            trace("Listen Thread [" + this.port + "] threads:+ " +currentThreadSize);
          }
          aReadThread.setSocketClosedListener(this);
          if (this.keepAlive) {
            readThreads.addElement(aReadThread);
          }
          if(aListener != null){
            aListener.newSocketAccepted(aSocket);
          }
        }
        //reach max threads
        if (this.maxThreads > 0) {
          // Waits in slices of up to 10 seconds and re-checks the count each time; with maxThreads
          // 5 and five live threads it stays here until socketClosed drops the count to 4 and
          // calls notifyAll.
          while (true) {
            synchronized (this) {
              if (currentThreadSize < this.maxThreads) {
                break;
              }
              try {
                trace("ListenThread listen on port [" + this.port +
                      "] reatch the max read threads " +
                      this.maxThreads + "！");
                this.wait(10000);
              }
              catch (Exception ex1) {
              }
            }
          }
        }
      }
      catch (java.io.IOException e) {
        trace(
            "Exception from ListenThread on port[" + port + "]" +
            e,true);
        break;
      }
    }
  }

  public void stop(){
    isStop=true;
    try {
      socket.close();
    }
    catch (Exception ex) {
    }
  }

  /**
   * Removal does nothing for threads that were not kept because keepAlive is false, but the
   * counter is still decremented.
   */
  public void socketClosed(Object eventSrc){
    synchronized (this) {
      this.readThreads.remove(eventSrc);
      currentThreadSize--;
      trace("Listen Thread [" + this.port + "] threads:- " +
                   currentThreadSize);
      this.notifyAll();
    }
  }
  private void trace(String msg){
    trace(msg,this.debug);
  }
  private void trace(String msg,boolean traceAble){
    if(traceAble)
      System.out.println(msg);
  }
}
