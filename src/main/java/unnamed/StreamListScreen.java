/*
 * Menu screen for picking one of five radio streams: each choice writes a display label under
 * "radio" and a source URL under "stream" in the settings, returns to the previous screen and
 * restarts playback. The footer shows the stored label, or the 32k MP3 label when none has been
 * saved.
 */
package unnamed;

public final class StreamListScreen extends BaseMenuScreen 
{
    private SettingsStore settings;

    public StreamListScreen(AppContext context,SettingsStore settings)
    {
        super(context);
        Logger.log("StreamLScreen creating..");
        
        this.settings=settings;
        smallItems=true;
        
        //general "menu"
        addItem("<< Back to Menu",previous);
        
        // Section headings are added without a value; only the station rows carry the values 1 to
        // 5 that storeChoice maps.
        addItem("MP3 STREAMS:");
        addItem("* 16k MP3 (dialup)",1);
        addItem("* 32k MP3 (dialup)",2);
        addItem("* 64k MP3 (broadband)",3);
        
        addItem("AAC+ STREAMS:");
        addItem("* 24k AAC+ (dialup)",4);
        addItem("* 64k AAC+ (broadband)",5);


        //show current   
        if (settings.hasKey("radio"))
            this.footer=settings.getString("radio");
        else
            //default
            this.footer="* 32k MP3 (dialup)";
    }

    /**
     * The choice is saved before playRadio is called, so the settings already hold the new entries
     * when playback restarts.
     */
    public final void onValueChosen(int value)
    {
        storeChoice(value);
        //go back now that we're selected
        goBack();
        //force reconnect
        RadioScreen.peekInstance().playRadio();
    }

    private void storeChoice(int value)
    {
        // Labels match the menu text so the constructor can show them as the footer; any other
        // value falls back to the same 32k MP3 entry the footer uses by default.
        switch (value)
        {
            //selects the station we want
            case 1:
               settings.put("radio","* 16k MP3 (dialup)");
               settings.put("stream","http://www.radio.example/musiclinks/stream_16.m3u");
               return;
            case 2:
               settings.put("radio","* 32k MP3 (dialup)");
               settings.put("stream","http://www.radio.example/musiclinks/stream_32.m3u");
               return;
            case 3:
               settings.put("radio","* 64k MP3 (broadband)");
               settings.put("stream","http://relay.radio.example:8058");
               return;
            case 4:
               settings.put("radio","* 24k AAC+ (dialup)");
               settings.put("stream","http://www.radio.example/musiclinks/stream_24aac.m3u");
               return;
            case 5:
               settings.put("radio","* 64k AAC+ (broadband)");
               settings.put("stream","http://www.radio.example/musiclinks/stream_64aac-2.m3u");
               return;
         //sane default
         default:
               settings.put("radio","* 32k MP3 (dialup)");
               settings.put("stream","http://www.radio.example/musiclinks/stream_32.m3u");
               return;
        }
    }//storeChoice
}
