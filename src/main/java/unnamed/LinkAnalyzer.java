/*
 * Works out what a radio locator points at and turns it into a playable link. resolve classifies
 * the URL: a direct stream is returned as is, a playlist is downloaded and its first http link
 * taken, and a link with query parameters is downloaded and its body resolved again recursively.
 * Downloads follow 301/302 by searching the response body for a link. The stopped flag, set by
 * stop or by any failure, makes a later resolve return the previous result and keeps downloadPage
 * from reading a body.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

//
///
/// ANALYZE THE LINK: PLAIN STREAM, PLAYLIST OR A LINK TO ANOTHER SOURCE
///
//
public final class LinkAnalyzer
{
    private String url="";

    private boolean stopped;

    /**
     * Starts empty, so a resolve after stop returns "" unless an earlier call succeeded.
     */
    private String result="";

    public LinkAnalyzer(String url)
    {
        this.url=url;
    }

    /**
     * Marks the analyzer stopped before throwing, so after any failure later resolve calls skip
     * the work.
     */
    private void fail(String message) throws IOException
    {
        stopped=true;
        throw new IOException("Cannot get URL: "+message);
    }
    
    public final void stop()
    {
        stopped=true;
    }
    
    public final String resolve() throws IOException
    {
        Logger.log("Analizer link ["+url+"]");
        
        if (!stopped)
            result=resolveSource(url);

        return (result);
    }


    private static String extractHttpLink(String text)
    {
        int m=text.indexOf("http://");
        if (m!=-1)
        {
            int n=text.indexOf("\"",m+1);
            if (n==-1) n=text.indexOf(">",m+1);

            String link=null;
            if (n!=-1)
            {
                link=text.substring(m,n);
                link=link.trim();
            }

            return(link);
        }
        else
        {
            return(null);
        }
    }
    
    //downloads the page, following 301/302 redirections
    private String downloadPage(String pageUrl) throws IOException
    {
        HttpConnection con=null;
        DataInputStream in=null;

        StringBuffer list=new StringBuffer();
        String result=null;
        Logger.log("Downloading url..["+pageUrl+"]");
        try
        {
            con=(HttpConnection)Connector.open(pageUrl);
            // The status is fetched first; the body is read only if stop has not been called in
            // the meantime, and each byte becomes one char without charset decoding.
            int code=con.getResponseCode();

            if (!stopped)
            {
                in=con.openDataInputStream();

                int c=0;
                while (c!=-1)
                {
                    c=in.read();
                    if (c!=-1) list.append( (char)c );
                }

                result=list.toString();
                Logger.log("List: "+result);
            }

            // Redirects are followed from a link found in the body, not from a header, and each
            // hop recurses into downloadPage; 200 passes and every other code throws.
            if ((code==302) || (code==301))
            {
                Logger.log("Redirected");
                String link=extractHttpLink(result);
                if (link==null) throw new IOException("Bad redirect link");

                Logger.log("Redirect link ["+link+"]");

                result=downloadPage(link);
            }
            else
            if (code==200) { }
            else
                throw new IOException("Bad server response");

            // For a 200 reply whose body was skipped because of stop, the null result becomes "",
            // so callers get a non-null string.
            if (result!=null) result=result.trim();
            else
                result="";
            
            return(result);
        }
        finally
        {
            if (in!=null) in.close();
            if (con!=null) con.close();
        }
    }
    
    //0: invalid, 1: stream, 2: playlist, 3: link to another source
    private static byte classifyUrl(String link)
    {
        // Checks run in order and the first match wins: page extensions are rejected before the
        // playlist test, and playlists before the rtsp/.mp3 stream test.
        if (link.indexOf("http://")==-1 && link.indexOf("rtsp://")==-1) 
        {        
            return (0);
        }
        else
        if (link.endsWith(".htm") || link.endsWith(".html") || link.endsWith(".asx") || link.endsWith(".asp")) 
        {
            return (0);
        }
        else
        if (link.endsWith(".pls") || link.endsWith(".m3u")) 
        {
            return (2); 
        }
        else
        if ((link.indexOf("rtsp://")!=-1) || link.endsWith(".mp3")) 
        {
            return (1); 
        }
        else
        if ((link.indexOf(":",8)!=-1) && (link.indexOf("?",8)==-1) && (link.indexOf("=",8)==-1) ) 
        {
            return (1); //shoutcast / port in url
        }
        else
        if ((link.indexOf("?",8)!=-1) && (link.indexOf("=",8)!=-1) ) 
        {
            return (3); 
        }
        else
            return (0); 
    }

    //"extract" the "correct" link
    private static String extractLink(String s)
    {
        String link=null;
        
        int m;

        //remove the end-of-stream marker
        if (s.endsWith("\uFFFF")) s=s.substring(0,s.length()-1);

        // The position comes from a lower-cased copy but is applied to the original, which keeps
        // the link's own case.
        m=s.toLowerCase().indexOf("http://");
        if (m!=-1)
        {
            Logger.log("found 1");
            int n=s.indexOf("\r",m+8);
            if (n==-1) n=s.indexOf("\n",m+8);
            else
                Logger.log("found 2");

            if (n!=-1)
            {
                link=s.substring(m,n);
                link=link.trim();
                Logger.log("found 3");
            }
            else
            {
                link=s.substring(m);
                link=link.trim();
            }
    
            if (link!=null)
                link=link.trim();
            else
                link="";
        }
        else
        {
            link="";
        }
        
        return(link);
    }

    //check that source,which is an escaped url points to a valid source
    private String resolveSource(String sourceUrl) throws IOException
    {
        String actualLink="";

        int marker=classifyUrl(sourceUrl.toLowerCase());

        switch (marker)
        {
            case 0:
               {
                    // fail always throws, so an invalid source ends resolve with an IOException.
                    fail("invalid server source");
               }
            break;
            case 1:
                {
                    //it's a stream. just return
                    return (sourceUrl);
                }
            case 2:
                {
                    String text="";
                    String link="";
                    //get from the playlist
                    text=downloadPage(sourceUrl);
                    if (text.length()>1)
                    {
                        link=extractLink(text);
                        if (link.length()==0)
                            fail("unable to get source from playlist");
                        else
                            return(link);
                    }
                    else
                        fail("unable to load playlist");
                }
                break;
             case 3:
                {
                    String textA="";
                    String textB="";

                    //get from source
                    textA=downloadPage(sourceUrl);
                    if (textA.length()>1)
                    {
                        // The whole downloaded body is classified as if it were a URL, and this
                        // recursion can continue through any number of such link pages.
                        textB=resolveSource(textA);
                        if (textB.length()==0)
                            fail("unable to get source");
                        else
                            return(textB);

                    }
                    else
                        fail("unable to load link-to-link source");
                }
            break;
            default:
                fail("unable to analyze source");
                return("");
        }

        //unknown/invalid source. Invalid stream or bad link/PLS/M3Uetc
        return(actualLink);
    }



}
