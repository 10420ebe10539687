/*
 * Connects to an internet radio source on its own maximum-priority thread and pushes the audio
 * bytes into a StreamBuffer. run first lets a LinkAnalyzer turn the locator into a direct link,
 * then playDirectLink splits it into host, port and path and connectAndStream sends a raw HTTP GET
 * over a socket. The reply header is read up to the first MP3 frame sync and parsed for status and
 * content type, which sets the buffer's MIME type; on success streamAudio copies the rest in
 * batches. stop sets the stopped flag that every read loop checks and also stops the analyzer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.media.Manager;

public final class ShoutCastGrabber extends WorkerThread
{
    private RadioScreen controller;
        
    private String locator;
    private StreamBuffer streamBuffer;
    private LinkAnalyzer analyzer;
    
    /**
     * Filled by readHeaderText with the first MP3 frame header after the reply header: the 0xFF
     * sync byte, the byte after it and two more.
     */
    public byte[] mp3Header=new byte[4];
    private int headerByte2;
    private int headerByte3;

    public ShoutCastGrabber(RadioScreen controller,String locator,StreamBuffer streamBuffer)
    {
        super();
        this.locator=locator;        
        this.streamBuffer=streamBuffer;
        
        this.controller=controller;
        
        Logger.log("ShoutCastGrabber link: "+locator+" "+this.locator);
        
        // A new Thread runs this object at maximum priority, so grabbing begins as soon as the
        // grabber is constructed.
        Thread t=new Thread(this);
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    
    private static String errorPrefix()
    {
        return ("ShoutCast Grabber Error: ");
    }
    
    private void showStatus(String s)
    {
        if (controller!=null) controller.logStatus(s);
        else
            Logger.log(s);
    }
    
    private static void firstLine(String s)
    {
        int n=s.indexOf("\r");
        if (n==-1) n=s.indexOf("\n");
        
        String f=null;
        if (n!=-1)
            f=s.substring(0,n);
    }
    
    /**
     * Logs at most the first three characters; "icy-br:128\r\n" gives "128".
     */
    private static void logPrefix(String s)
    {
        String prefix=null;
        if (s.length()>3)
            prefix=s.substring(0,3);
        else prefix=s;
    
        Logger.log(prefix);
    }
    
    /**
     * Defaults to audio/mpeg and picks the first listed type found anywhere in the content type,
     * so "audio/aacp" gives audio/aacp, not audio/aac, because it comes earlier in the list.
     */
    private void applyMimeType(String t)
    {
        String type="audio/mpeg";
        
        if (t!=null)  
            for (int i=0;i<AudioMimeTypes.supportedMimeTypes.length;i++) 
            {
                int n=t.indexOf(AudioMimeTypes.supportedMimeTypes[i]);
                if (n!=-1)
                {
                    type=AudioMimeTypes.supportedMimeTypes[i];
                    break;
                }
            }//for
        
        streamBuffer.setMimeType(type);
    }
    
    public final void stop()
    {
        //the worker loops end once this flag is set
        stopped=true;
        // Stopping the analyzer keeps a pending resolve or download from reading further.
        if (analyzer!=null) analyzer.stop();
    }
    
    private static String extractUrl(String response)
    {
        //this is very inefficient implementation

        int n=response.toLowerCase().indexOf("http://");
        if (n!=-1)
        {
            int m=response.indexOf("\r\n",n);
            if (m==-1) m=response.indexOf("\n",n);
            if (m==-1) m=response.indexOf("\r",n+1);
            
            String link=null;
            if (m!=-1)
            {
                link=response.substring(n,m);
                link=link.trim();
            }
            
            return(link);
        }
        else
        {
            return(null);
        }
    }
    
    private boolean parseHeader(String text) throws Exception
    {
        Logger.log("Header: "+text);
        String header=text.toLowerCase();

        // Order matters: a header containing "error" is reported even if it also says 200 OK.
        if (header.indexOf("error")!=-1)
        {
            showError(header);
            return (false);
        }
        else
        if (header.indexOf("200 ok")!=-1) 
        {             
            String value=null;
            int n,m;
            
            
            //test if header includes url, type and bitrate
            
                m=header.indexOf("icy-url:");
                // Each value starts right after its lower-case name and ends at the next CR, else
                // LF; for "content-type:audio/aacp\r\n" the 13-character name is skipped, leaving
                // "audio/aacp".
                if (m!=-1)
                {
                    int q=header.indexOf("\r",m+1);
                    if (q==-1) q=header.indexOf("\n",m+1);
                           
                    if (q!=-1)
                    {
                        value=header.substring(m+8,q);
                        firstLine(value.toLowerCase());
                    }        
                }//if url
                
                m=header.indexOf("content-type:");
                if (m!=-1)
                {
                    int q=header.indexOf("\r",m+1);
                    if (q==-1) q=header.indexOf("\n",m+1);
                   
                    if (q!=-1)
                    {
                        value=header.substring(m+13,q);
                        applyMimeType(value.toLowerCase().trim());
                    }        
                }//if type
                
                m=header.indexOf("icy-br:");
                if (m!=-1)
                {
                    int q=header.indexOf("\r",m+1);
                    if (q==-1) q=header.indexOf("\n",m+1);
                    // The bitrate field may close the header without a line end, so the header's
                    // length serves as the end.
                    if (q==-1) q=header.length();
                           
                    if (q!=-1)
                    {
                        value=header.substring(m+7,q);
                        logPrefix(value.toLowerCase());
                    }        
                }//if br
                
                
                // value is shared by the earlier fields, so this icy-bitrate fallback runs only
                // when none of icy-url, content-type or icy-br produced a value.
                if (value==null)
                {
                    //try with icy-bitrate
                    m=header.indexOf("icy-bitrate:");
                    if (m!=-1)
                    {
                        int q=header.indexOf("\r",m+1);
                        if (q==-1) q=header.indexOf("\n",m+1);
                        if (q==-1) q=header.length();
                           
                        if (q!=-1)
                        {
                            value=header.substring(m+12,q);
                            logPrefix(value.toLowerCase());
                        }        
                    }//if br                
                }//if
                
                return (true);
        }
        else
        if (header.indexOf("302 found")!=-1) 
        {             
            // The original-case text is searched so the redirect URL keeps its case; the new link
            // is played through playDirectLink before this method returns.
            Logger.log("Redirected");
            //look for an url (possible redir link)
            String link=extractUrl(text);
            Logger.log("Redirect link ["+link+"]");
            
            //got link ?
            if (link==null) 
                return(false);
            else
            {
                playDirectLink(link);
                return (true);
            }
        }//302 found
        else
            return (false);
    }
    
    private void readHeaderText(InputStream in,StringBuffer buffer) throws Exception
    {
        // Caps the loop at 1024 iterations; a 0xFF pair counts as one.
        final int maxHeaderLen=1024;
    
        char c;
        int  b=0;
        int  readed=0;

        while ((stopped==false) && (b!=-1))
        {
            b=in.read();
        
            c=(char)b;
        
            // Other bytes, and 0xFF pairs that are not a sync, are kept as header characters; end
            // of stream appends (char)-1 once before the loop ends.
            if (b!=255)
            {
                buffer.append(c);    
            }
            else
            {
                //0xff followed by a byte above 0xe0 starts the mp3 data
                int next=in.read();
                // On a sync the method returns with the stream just past the four frame-header
                // bytes, which go into mp3Header rather than the text.
                if (next>0xe0)
                {
                    Logger.log("Got mp3 header");
                    
                    headerByte2=in.read();
                    headerByte3=in.read();
                    
                    mp3Header[0]=(byte)b;
                    mp3Header[1]=(byte)next;
                    mp3Header[2]=(byte)headerByte2;
                    mp3Header[3]=(byte)headerByte3;
                    
                    return;
                }
                else
                {
                    buffer.append(c);    
                    buffer.append((char)next);
                }
            }//if-else
            
            readed++;
            if (readed>=maxHeaderLen) return;
        }//while
    }

    private void streamAudio(InputStream in) throws Exception
    {
        // Each read fills up to 1024 bytes; every 8 reads, up to 8192 bytes, form one batch for
        // the StreamBuffer.
        final int maxReadLen=1024;
        final int readThreshhold=8;
        final int forceMarker=3;
        
        byte buffer[]=new byte[maxReadLen];
        
        ByteArrayOutputStream out=new ByteArrayOutputStream(maxReadLen);
        int  bytesReaded=0;
        
        
        showStatus("Loading..");
        
        int readCount=0;
        int forceCount=0;
        
        streamBuffer.setEnded(false);
        while ((stopped==false) && ((bytesReaded=in.read(buffer))!=-1))
        {
            out.write(buffer,0,bytesReaded);
        
            //slow down
            Thread.sleep(3);
            
            // A stop during the sleep returns at once; bytes not yet handed to the buffer are
            // dropped.
            if (stopped) return;
        
            readCount++;
            if (readCount==readThreshhold)
            {                            
                forceCount++;
                // forceCount exceeds 3 at the fourth batch, so ended stays true from then on,
                // after being reset to false before the loop.
                if (forceCount>forceMarker) streamBuffer.setEnded(true);
                
                //
                // PUT DATA TO BUFFER
                //
                if (!streamBuffer.isFull()) 
                {
                    // A fresh output stream is started only after a successful put.
                    streamBuffer.put(out);
                    out=new ByteArrayOutputStream(maxReadLen);
                }
                else
                    
                try
                {
                    // When the buffer is full the batch is kept and this thread polls every 300
                    // ms; the held bytes keep growing and go out with the next batch once there is
                    // room. An interrupted sleep just ends the wait.
                    while ((streamBuffer.isFull()==true) && (stopped==false))
                    {                
                        Logger.log("Waiting..");
                        Thread.sleep(300);
                    }
                } 
                catch (Exception e)
                {
                    //ignore             
                }
                readCount=0;
            }//if count==threshold 
        }//while    
    }
    
    private void connectAndStream(String host,String link) throws Exception
    {        
        SocketConnection sock=null;
            
        InputStream  inputStream=null;
        OutputStream outputStream=null;

        StringBuffer line=new StringBuffer();
        StringBuffer result=new StringBuffer();
        
        try
        {
            try 
            {
                //
                ///
                /// CONNECT ////////////////////////////////////////////////////////
                ///
                //

                showStatus("Connecting..");

                // The third argument asks for timeout exceptions; DELAY 0 turns off small-packet
                // coalescing and KEEPALIVE 1 keeps an idle connection probed.
                sock=(SocketConnection)Connector.open(host,Connector.READ_WRITE,true);

                sock.setSocketOption(SocketConnection.DELAY,0);
                sock.setSocketOption(SocketConnection.LINGER,0);        
                sock.setSocketOption(SocketConnection.KEEPALIVE,1);

                showStatus("Opening..");

                inputStream=sock.openInputStream();
                outputStream=sock.openOutputStream();

                //send request
                String request="GET "+link+" HTTP/1.1\r\nHost: "+host.substring("socket://".length())+"\r\nIcy-MetaData:0\r\n\r\n";
                outputStream.write(request.getBytes());
                outputStream.flush();

                showStatus("Getting..");

                //
                //read shoutcast header
                //
                
                readHeaderText(inputStream,result);
                
                showStatus("Got header");            
                
                //
                //now that we have the header we can start the actual stream process 
                //
            
                String header=result.toString();
                // Only a header judged usable lets the remaining bytes on this socket be streamed.
                if (parseHeader(header))
                {
                    streamAudio(inputStream);
                }
                else
                {
                    throw new IOException("stream service is unavailable");
                }
            }
            finally
            {
                // Streams and socket are closed and "Stopped" shown on every exit, errors
                // included.
                if (inputStream!=null) inputStream.close();
                if (outputStream!=null) outputStream.close();
                if (sock!=null) sock.close();
            
                showStatus("Stopped"); 
            }//finally
        }
        catch (Exception e)
        {
            // Any exception is rethrown as a plain Exception with its message, or a default text
            // when the message is null or empty, so callers see messages, not types.
            if (e.getMessage()==null || e.getMessage().equals(""))
                throw new Exception("Error while connecting server");
            throw new Exception(e.getMessage());
        }
    }
    
    
    private static boolean isProtocolSupported(String requested)
    {
        // Passing null lists every protocol the player supports; the comparison ignores case.
        String[] array=Manager.getSupportedProtocols(null);
        for (int q=0;q<array.length;q++)
            if (requested.toLowerCase().equals(array[q].toLowerCase())) return(true);
        
        return(false);
    }
    
    //
    ///
    /// WE GOT A DIRECT LINK ( from above or redirection )
    ///
    //
    private  void playDirectLink(String directLink) throws Exception
    {
        String retrieveLink;
    
        Logger.log("Direct link: "+directLink);
        if (directLink.length()==0) 
            throw new IOException("Cannot play: no direct link");
    
        //try shoutcast here
        UrlParser parser=new UrlParser(directLink);
        String prot=parser.scheme;
        if (prot.equals("rtsp://")) {
            if (!isProtocolSupported("rtsp://".substring(0, "rtsp://".length()-3)))
                throw new IOException("Used ptotocol is not supported: "+prot);
        }
        // Every link, rtsp included, is then fetched over a plain socket to the parsed host and
        // port.
        retrieveLink="socket://"+parser.host+":"+parser.port;

        connectAndStream(retrieveLink,parser.path);
    }//playDirectLink
    
    
    private void showError(String message)
    {
        // Reports are dropped after stop and when there is no controller.
        if (controller!=null && !stopped) controller.report(message); // a stopped grabber stays quiet
    }
    
    public final void run() 
    {
        Logger.log("ShoutCastGrabber.run with locator ["+this.locator+"]");
        stopped=false;

        String directLink=null;
        
        if (stopped) return;
        
        try
        {
            Logger.log("Starting analyzer..");
            
            //resolve source link
            analyzer=new LinkAnalyzer(this.locator);
            // resolve throws for invalid sources; that, like any failure in playDirectLink, lands
            // in the catch below as a prefixed report.
            directLink=analyzer.resolve();
            //play it
            playDirectLink(directLink);
        }
        catch (Exception e)
        {
            showError(errorPrefix()+e.getMessage());
        }
    }//run
}
