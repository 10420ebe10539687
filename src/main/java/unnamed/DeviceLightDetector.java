/*
 * Probes for vendor backlight classes by loading each by name and returns a small code for the
 * first one present, or 0 when none is found. Each probe is a Class.forName call whose failure is
 * swallowed, so the checks run strictly in the listed order and the earliest match decides the
 * result.
 */
package unnamed;

//detects which device specific backlight API is available
public final class DeviceLightDetector
{
    private DeviceLightDetector()
    {
    }
    
    /**
     * The returned codes run from 0 to 10 and no two checks share one, so the value tells which
     * check succeeded.
     */
    public static byte detectLightType()
    {
        try
        {
            Class.forName("com.mot.iden.multimedia.Lighting");
            return 9;
        }
        catch (Exception e) { }
        
        try
        {
            Class.forName("com.siemens.mp.game.Light");
            return 1;
        }
        catch (Exception e) { }
        
        try
        {
            Class.forName("com.nokia.mid.ui.DeviceControl");
            return 2;
        }
        catch (Exception e) { }

        try
        {
            Class.forName("com.motorola.multimedia.Lighting");
            return 3;
        }
        catch (Exception e) { }
        
        try
        {
            Class.forName("com.motorola.funlight.FunLight");
            return 8;
        }
        catch (Exception e) { }
                
        try
        {
            Class.forName("com.vodafone.v10.system.device.DeviceControl");
            return 4;
        }
        catch (Exception e) { }
        
        try
        {
            Class.forName("com.vodafone.system.device.DeviceControl");
            return 10;
        }
        catch (Exception e) { }
                
        try
        {
            Class.forName("com.samsung.util.LCDLight");
            return 5;
        }
        catch (Exception e) { }        
        
        try
        {
            Class.forName("mmpp.media.BackLight");
            return 6;
        }
        catch (Exception e) { }        
        
        try
        {
            // A missing property yields null, the indexOf call then throws and the catch falls
            // through to 0; a "2.0" at position 0 also doesn't count because the test is >0.
            String configList=System.getProperty("microedition.profiles");
            if (configList.indexOf("2.0")>0) return 7;
        }
        catch (Exception e) { }        
        
        //none found
        return 0;
    }//detectLightType
}
