/*
 * MIME types that a stream's content-type header is matched against, in list order; the first
 * entry found as a substring of that header wins.
 */
package unnamed;

public interface AudioMimeTypes
{
    public static final String supportedMimeTypes[]=
    {  
            "audio/mpeg3",
            "audio/mpeg",
            "audio/amr",
            "audio/aacp",
            "audio/3gpp",
            "audio/aac",
            "audio/3gp",
            "video/mpeg",
            "video/amr",
            "audio/mp3",
            "video/3gpp"
    };

}
