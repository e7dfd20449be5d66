/*
 * Static helpers that convert raw logger and CAN readings into engineering units, format times and
 * coordinates as text, and parse such text back into numbers. The session-dependent converters
 * look up the session in the DanasDataStructure singleton by sessionID and read its settings:
 * speed-sensor settings 0 and 1, analog settings 0 to 7, the gear table and the speed source used
 * for gears. GenericDataConverter dispatches on a ValueType to the scalar converters, and
 * GearRatio feeds InsertedGear. The raw value 65535 acts as a sentinel: doubleToRPM, doubleToVel1
 * and doubleToVel2 turn it into 0, and the two convertiValore*Can encoders emit it for a zero
 * input and clamp their output to [0, 65535].
 */
package i2m.DataStructure.danasUtils;

import i2m.DataStructure.danasDataStructure.DanasAnalogSetting;
import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasSpeedSetting;
import i2m.DataStructure.danasDataStructure.DanasValueData;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.StringTokenizer;

/**
 * This class contains methods to convert real measures into units
 * with a reading meaning and viceversa.
 * <i>   E.g. a time in milliseconds can be shown as 00:01:33.342</i>
 */
public class MeasuresUtil {

    /**
     * parseHumanTime converts a time in human readable format ([-][HH:][MM:]SS[.mmm])
     * into milliseconds
     *
     * @param str the time in human readable format
     * @return the time in milliseconds
     * @throws Exception if str cannot be parsed
     */
    public static long parseHumanTime(String str) throws Exception {
        // Trace for "-01:02:03.5": the sign is removed, the fraction gives 500 ms, the fields are
        // [1, 2, 3], and the result is 3600000 + 120000 + 3000 + 500 = 3723500, returned as
        // -3723500.
        boolean negative = false;
        str = str.trim();

        if (str.startsWith("-")) {
            negative = true;
            str = str.substring(1);
        }

        long time = 0L;

        // dotIndex is one past the dot, so 0 means there is no dot. Fraction digits are weighted
        // 100, 10 and 1 ms, so ".5" gives 500 and ".05" gives 50. A fourth digit meets scale 0 and
        // adds nothing, and a non-digit throws NumberFormatException.
        int dotIndex = str.indexOf(".") + 1;

        if (dotIndex > 0) {
            String msStr = str.substring(dotIndex);
            int scale = 100;

            for (int i = 0; i < msStr.length(); i++) {
                int digit = Integer.parseInt(msStr.charAt(i) + "");
                time += scale * digit;
                scale /= 10;
            }

            // The dot and the fraction are cut off here so the tokenizer only sees the
            // colon-separated integer fields.
            str = str.substring(0, dotIndex - 1);
        }

        int tokenCount = 0;
        // At most three fields fit, so a fourth field throws ArrayIndexOutOfBoundsException.
        // StringTokenizer skips empty fields, so "1::2" counts as two fields and an empty string
        // as none, which leaves only the fraction.
        int[] tokens = new int[3];

        StringTokenizer tokenizer = new StringTokenizer(str, ":");

        while (tokenizer.hasMoreTokens()) {
            tokens[tokenCount++] = Integer.parseInt(tokenizer.nextToken());
        }

        // The rightmost field is always seconds, the one before it minutes, and the first of three
        // is hours. The products are computed in int before being added to the long, so an hour
        // field above 596 wraps.
        if (tokenCount == 1) {
            time += tokens[0] * 1000;
        } else if (tokenCount == 2) {
            time += tokens[1] * 1000;
            time += tokens[0] * 60000;
        } else if (tokenCount == 3) {
            time += tokens[2] * 1000;
            time += tokens[1] * 60000;
            time += tokens[0] * 60 * 60000;
        }

        if (negative) {
            return -time;
        } else {
            return time;
        }
    }

    /**
     * @param aWidth
     * @param aHeight
     * @return centerWindow compute point to put a window in the center of screen
     * with given width and height
     */
    public static Point centerWindow( int aWidth, int aHeight ) {
        Point p = new Point( );
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment( );
        // The point comes from the local GraphicsEnvironment's center, which makes the earlier new
        // Point() irrelevant to the result.
        p = ge.getCenterPoint( );

        // Shifting by half the size puts the window's top-left corner there: a center of (960,
        // 540) and an 800x600 window give (560, 240). The clamps below keep a window larger than
        // the screen at the top-left corner.
        p.x -= aWidth / 2;
        p.y -= aHeight / 2;

        if ( p.x < 0 )
            p.x = 0;
        if ( p.y < 0 )
            p.y = 0;

        return p;
    }

    /**
     * @param time expressed in millisecond
     * @return timeToHumanHours returns a string which contains the time in
     * a human format (HH:MM:SS)
     */
    public static String timeToHumanHours( long time ) {
        long seconds, minutes, hours;
        String secs_str, mins_str, hours_str;
        boolean neg = false;
        if ( time < 0 ) {
            neg = true;
            time = -time;
        }


        // The sign is handled separately so the divisions work on a non-negative value. Trace for
        // 3723000 ms: 3723 s, 62 min and 1 h, reduced to 3 s and 2 min, giving "01:02:03".
        // Leftover milliseconds are dropped.
        long aTime = time;
        seconds = aTime / 1000;
        minutes = seconds / 60;
        hours = minutes / 60;
        seconds = seconds - ( minutes * 60 );
        minutes = minutes - ( hours * 60 );
        secs_str = seconds + "";
        mins_str = minutes + "";
        hours_str = hours + "";

        // Each field is left-padded to two digits only. Hours of 100 or more keep all their
        // digits.
        while ( secs_str.length( ) < 2 )
            secs_str = "0" + secs_str;
        while ( mins_str.length( ) < 2 )
            mins_str = "0" + mins_str;
        while ( hours_str.length( ) < 2 )
            hours_str = "0" + hours_str;

        if ( neg ) {
            return new String( "-" + hours_str + ":" + mins_str + ":" + secs_str );
        } else {
            return new String( hours_str + ":" + mins_str + ":" + secs_str );
        }

    }

    /**
     * @param time expressed in millisecond
     * @return returns a string which contains the time in
     * a human format (HH:MM:SS.m)
     */
    public static String timeToHumanReadable( long time ) {
        long seconds, minutes, hours, milliseconds;
        String secs_str, mins_str, millis_str;
        boolean neg = false;
        if ( time < 0 ) {
            neg = true;
            time = -time;
        }


        // Trace for 93342 ms: 93 s with 342 ms left over, then 1 min and 0 h, then 33 s. Because
        // hours are 0, the result is "1:33.342", not the HH:MM:SS form from the doc comment.
        long aTime = time;
        seconds = aTime / 1000;
        milliseconds = aTime - ( seconds * 1000 );
        minutes = seconds / 60;
        hours = minutes / 60;
        seconds = seconds - ( minutes * 60 );
        minutes = minutes - ( hours * 60 );
        // The milliseconds are written as a fraction of a second, e.g. 342 becomes "0.342".
        // Characters 2 to 4 then keep up to three digits after "0.".
        millis_str = ( milliseconds / 1000. ) + "";
        secs_str = seconds + "";
        mins_str = minutes + "";

        // Right-padding restores the dropped trailing zeros: 50 ms gives "0.05", then "05", then
        // "050", and 0 ms gives "0.0", then "0", then "000".
        millis_str = millis_str.substring( 2, Math.min( millis_str.length( ), 5 ) );
        while ( millis_str.length( ) < 3 )
            millis_str += "0";

        while ( secs_str.length( ) < 2 )
            secs_str = "0" + secs_str;
        // Minutes are zero-padded only when an hour field is printed, so under one hour the
        // minutes can be a single digit.
        while ( mins_str.length( ) < 2 && hours > 0 )
            mins_str = "0" + mins_str;


        // Hours are printed without padding and are left out entirely when zero.
        if ( hours > 0 ) {
            if ( neg ) {
                return new String( "-" + hours + ":" + mins_str + ":" + secs_str + "." + millis_str );
            } else {
                return new String( hours + ":" + mins_str + ":" + secs_str + "." + millis_str );
            }
        } else {
            if ( neg ) {
                return new String( "-" + mins_str + ":" + secs_str + "." + millis_str );
            } else {

                return new String( mins_str + ":" + secs_str + "." + millis_str );
            }
        }
    }

    /**
     * @param degrees GPS
     * @return the meters GPS converted latitude in
     * r=6378137 m = 6378.137 km and equatorial circumference 40075016 meters
     */
    public static double degreesToMeters( double degrees ) {

        // 20037508.342789244 is half of the 40075016 m circumference in the doc comment, so this
        // equals degrees times pi times 6378137 over 180. One degree gives about 111319.49 m.
        double mtrs = ( ( double ) ( 20037508.342789244 ) * degrees ) / 180.;

        return mtrs;
    }

    /**
     * @param meters GPS
     * @return the degrees GPS converted longitude in
     * r=6378137 m = 6378.137 km and equatorial circumference 40075016 meters
     */
    public static double metersToDegrees( double meters ) {

        // This scales by 180/(PI*6378137), the radius from the doc comment. It is the inverse of
        // degreesToMeters.
        double degs = ( ( double ) ( 180. * meters ) / ( double ) ( 6378137 ) ) / Math.PI;

        return degs;
    }

    /**
     * @param value GPS
     * @return String associated to the format  DDD°MM'SS"
     */
    public static String valueToDegrees( double value ) {

        // The cast truncates toward zero, so a negative value yields negative degrees, minutes and
        // seconds. For 45.5125: 45 degrees, 30.75 minutes truncated to 30, and 0.75 times 60 gives
        // 45.0 seconds.
        int degrees = ( int ) ( value );
        int mins = ( int ) ( ( value - degrees ) * ( double ) ( 60. ) );
        double free_mins = ( ( value - degrees ) * ( double ) ( 60. ) );
        double secs = ( ( free_mins - ( double ) ( mins ) ) * ( double ) ( 60. ) );
        // The seconds are rounded to two decimals but not padded, so 45 seconds prints as "45.0".
        String secs_str = MeasuresUtil.valueToHumanReadable( secs, 2 );


        String str = new String( degrees + "\u00ac\u221e" + mins + "'" + secs_str + "\"" );

        return str;
    }

    /**
     * @param value    GPS
     * @param decimals
     * @return String associated to value with "decimals" decimals number
     */
    public static String valueToHumanReadable( double value, int decimals ) {


        // With no decimals the value is rounded half-up to a long, so 2.5 gives "3" and -2.5 gives
        // "-2".
        if ( decimals == 0 ) {

            String value_return = Math.round( value ) + "";
            return value_return;
        }


        // fact is an int, so decimals must stay between 1 and 9 for it to be an exact power of
        // ten.
        int fact = ( int ) Math.pow( 10, decimals );

        long rounded = Math.round( value * fact );

        // Dividing back to a double keeps no trailing zeros: (3.14159, 2) gives 314 and then
        // "3.14", but (2.5, 2) gives "2.5", not "2.50".
        String str = ( double ) ( rounded ) / fact + "";

        return str;
    }

    /**
     * @param value    GPS
     * @param decimals
     * @return value rounded to "decimals" decimals number
     */
    public static double valueToHumanReadableDouble( double value, int decimals ) {


        // Same rounding as valueToHumanReadable, but the result is returned as a double instead of
        // a string.
        if ( decimals == 0 ) {

            double value_return = Math.round( value );
            return value_return;
        }


        int fact = ( int ) Math.pow( 10, decimals );

        long rounded = Math.round( value * fact );

        double str = ( double ) ( rounded ) / fact;

        return str;
    }

    /**
     * @param gps_time value in the format HHMMSS.uuu
     * @return parseGPStime translate in milliseconds the time
     * from GPS; it returns -1 if gps_time
     * is not in correct format
     */
    public static long parseGPStime( String gps_time ) {

        long result = -1;
        // Only a 10-character string is accepted, matching HHMMSS plus a separator plus three
        // fraction digits. A null argument throws on equals, and non-digit characters throw
        // NumberFormatException instead of returning -1.
        if ( gps_time.equals( "" ) || gps_time.length( ) != 10 )
            return -1;

        int lt = gps_time.length( );

        // The fields are read by fixed position, and the separator at index 6 is skipped without
        // being checked.
        int hours = Integer.parseInt( gps_time.charAt( 0 ) + "" + gps_time.charAt( 1 ) );
        int minutes = Integer.parseInt( gps_time.charAt( 2 ) + "" + gps_time.charAt( 3 ) );
        int seconds = Integer.parseInt( gps_time.charAt( 4 ) + "" + gps_time.charAt( 5 ) );
        int ms = 0;
        // Since the length is always 10 here, u is 3 and eu is 1, so characters 7 to 9 are read
        // directly as milliseconds.
        int u = lt - 7 > 3 ? 3 : lt - 7;
        int eu = ( int ) Math.pow( 10, 3 - u );
        ms = Integer.parseInt( gps_time.substring( 7, 7 + u ) ) * eu;

        // Example: "123456.789" gives (12*3600 + 34*60 + 56) * 1000 + 789 = 45296789 ms.
        result = ( ( hours * 3600 ) + ( minutes * 60 ) + seconds ) * 1000 + ms;

        return result;
    }

    /**
     * @param CS value of centesimal of seconds
     * @return double associated to value converted in seconds
     */
    public static double CentoSec( double CS ) {
        // Hundredths of a second to seconds: 150 gives 1.5.
        double cen = CS;
        double sec = cen / 100.;
        return sec;
    }

    /**
     * @param nautNodes value in units of nautic nodes (e.g, a GPS velocity in Knots)
     * @return the meters per second converted velocity of nautNodes
     */
    public static double nauticNodesToMetersPerSeconds( double nautNodes ) {
        // The factor is metres per second per knot, so 10 knots gives about 5.144 m/s.
        double mps = nautNodes * 0.514444444444;

        return mps;
    }

    /**
     * @param metersPerSecond value in meter per second
     * @return the kilometers per hours (kph) converted velocity of
     * metersPerSeconds
     */
    public static double MpsToKph( double metersPerSecond ) {
        // Example: 10 m/s gives 36 km/h.
        return metersPerSecond * 3.6;
    }

    /**
     * Inverse of MpsToKph: 36 km/h gives 10 m/s. GenericDataConverter uses it to turn the km/h
     * speeds into m/s for the derivative types.
     */
    public static double KphtoMps( double md ) {
        double mps = md / 3.6;
        return mps;
    }

    /**
     * @param value Danas data value byte*256 + byte (or other CAN acquired value)
     * @return the real RPM value.
     */
    public static double doubleToRPM( double value ) {
        // A raw 65535 is mapped to 0 rpm, not passed through the formula.
        if ( value == 65535 )
            return 0.;

        // The raw value is in the denominator, so a larger count means lower rpm. For example,
        // 2500 gives 60000000 / 4000 = 15000 rpm, and a raw 0 gives Infinity.
        double rpm = 60000000 / ( value * 1.6 );

        return rpm;
    }

    /**
     * @param value Danas data value byte*256 + byte (or other CAN acquired value)
     * @return the speed for first Speedsensor value.
     */
    public static double doubleToVel1( double value, int sessionID ) {
        // The 65535 sentinel reads as zero speed.
        if ( value == 65535 )
            return 0.;

        // Uses the session's first speed setting: 3.6 * pinion teeth * wheel circumference / (raw
        // * 0.0000256 * ring gear teeth * 1000). With 10 and 40 teeth, a circumference of 1980 and
        // a raw 1000, this is 71280 / 1024, about 69.6. The session must exist and have at least
        // one speed setting.
        double vel1 = 3.6 * ( ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).
                getSession( sessionID ).getSessionSettings( ).getSpeedsSettings( ).get( 0 ) ) ).getPinionTeeth( ) *
                ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).
                        getSpeedsSettings( ).get( 0 ) ) ).getWheelCirconference( ) /
                ( value * 0.0000256 * ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                        getSessionSettings( ).getSpeedsSettings( ).get( 0 ) ) ).getRingGearTeeth( ) * 1000 ) );


        return vel1;
    }

    /**
     * @param value Danas data value byte*256 + byte (or other CAN acquired value)
     * @return the speed for second Speedsensor value.
     */
    public static double doubleToVel2( double value, int sessionID ) {
        if ( value == 65535 )
            return 0.;

        // Same formula as doubleToVel1, but using the second speed setting (index 1), so at least
        // two settings must exist.
        double vel2 = 3.6 * ( ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).
                getSession( sessionID ).getSessionSettings( ).getSpeedsSettings( ).get( 1 ) ) ).getPinionTeeth( ) *
                ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).
                        getSpeedsSettings( ).get( 1 ) ) ).getWheelCirconference( ) /
                ( value * 0.0000256 * ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                        getSessionSettings( ).getSpeedsSettings( ).get( 1 ) ) ).getRingGearTeeth( ) * 1000 ) );


        return vel2;
    }

    /**
     * Multiplies the rpm by a factor chosen by moto: 4 for 2, 3, 6 and 7, a fixed fraction for 17,
     * and 1 otherwise. For example, 3000 with moto 2 gives 12000, and the 17 result is truncated
     * by the int cast.
     */
    public static int convertiRealtoCanRpm( int valore, int moto ) {
        int realRpm = 0;
        switch ( moto ) {
            case 2:
            case 3:
            case 6:
            case 7:
                realRpm = valore * 4;
                break;
            case 17:
                realRpm = ( int ) ( valore * 2.5641025641025643 );
                break;
            default:
                realRpm = valore;
        }
        return realRpm;
    }

    /**
     * Inverse of convertiRealtoCanRpm with the same groups. Integer division truncates, so 12003
     * with moto 2 gives 3000, and a round trip loses any remainder.
     */
    public static int convertiCantoRealRpm( int valore, int moto ) {
        int realRpm = 0;
        switch ( moto ) {
            case 2:
            case 3:
            case 6:
            case 7:
                realRpm = valore / 4;
                break;
            case 17:
                realRpm = ( int ) ( valore / 2.5641025641025643 );
                break;
            default:
                realRpm = valore;
        }
        return realRpm;
    }

    /**
     * Scales a speed by a divisor per moto: 16 for 2, 3, 6, 7, 10, 13 and 14, 64 for 4 and 5, 85
     * for 8, 96 for 15 and 17, a fixed factor for 1, and 1 otherwise. The result is truncated to
     * int.
     */
    public static int convertiRealToCanSpeed( int valore, int moto ) {
        double parziale = 0;
        switch ( moto ) {
            case 1:
                parziale = valore / 0.8769999742507935;
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                parziale = valore * 16.;
                break;
            case 4:
            case 5:
                parziale = valore * 64.;
                break;
            case 8:
                parziale = valore * 85.;
                break;
            case 10:
                parziale = valore * 16.;
                break;
            case 13:
            case 14:
                parziale = valore * 16.;
                break;
            case 15:
                parziale = valore * 96.;
                break;
            case 17:
                parziale = valore * 96.;
                break;
            default:
                parziale = valore;
        }
        return ( int ) parziale;
    }

    /**
     * Mirror of convertiRealToCanSpeed with each factor applied the other way. Truncation to int
     * means, for example, 31 with moto 2 gives 1, not 1.9375.
     */
    public static int convertiCanToRealSpeed( int valore, int moto ) {
        double parziale = 0;
        switch ( moto ) {
            case 1:
                parziale = valore * 0.8769999742507935;
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                parziale = valore / 16.;
                break;
            case 4:
            case 5:
                parziale = valore / 64.;
                break;
            case 8:
                parziale = valore / 85.;
                break;
            case 10:
                parziale = valore / 16.;
                break;
            case 13:
            case 14:
                parziale = valore / 16.;
                break;
            case 15:
                parziale = valore / 96.;
                break;
            case 17:
                parziale = valore / 96.;
                break;
            default:
                parziale = valore;
        }
        return ( int ) parziale;
    }

    public static int convertiValoreSpeedCan( int valore, int speed, int moto ) {
        int finale = 65535;
        double parziale = 0;
        // First converts the CAN value to a real speed with the same table as
        // convertiCanToRealSpeed, but keeps the fraction for the calculation below.
        switch ( moto ) {
            case 1:
                parziale = valore * 0.8769999742507935;
                break;
            case 2:
            case 3:
            case 6:
            case 7:
                parziale = valore / 16.;
                break;
            case 4:
            case 5:
                parziale = valore / 64.;
                break;
            case 8:
                parziale = valore / 85.;
                break;
            case 10:
                parziale = valore / 16.;
                break;
            case 13:
            case 14:
                parziale = valore / 16.;
                break;
            case 15:
                parziale = valore / 96.;
                break;
            case 17:
                parziale = valore / 96.;
                break;
            default:
                parziale = valore;
        }

        // moto 0, and the second speed input on moto 4 or 5, skip the conversion and return the
        // input unchanged.
        if ( moto == 0 || ( ( moto == 4 || moto == 5 ) && speed == 2 ) )
            return valore;

        double circonferenza;
        // A fixed circumference is used, 1980 for speed 1 and 1950 for any other speed index.
        if ( speed == 1 )
            circonferenza = 1980.;
        else
            circonferenza = 1950.;

        // Speeds are capped at 350 before encoding, and a speed that truncates to 0 is encoded as
        // the 65535 sentinel.
        if ( parziale > 350 )
            parziale = 350;
        if ( ( int ) parziale == 0 )
            return 65535;
        // Algebraically this equals 3.6 * circumference / (speed * 0.0256), which is doubleToVel1
        // solved for the raw value when pinion and ring-gear teeth are equal. Example: moto 2,
        // valore 1600 gives 100 km/h, and with speed 1 that is 7128 / 2.56, about 2784.4, so 2784.
        double calcolo = ( 1 / ( ( parziale * 1000 / circonferenza ) / 3.5999999046325684 ) ) / 2.5600000299164094e-05;
        finale = ( int ) calcolo;
        // The result is clamped into the unsigned 16-bit range [0, 65535].
        if ( finale > 65535 )
            finale = 65535;
        if ( finale < 0 )
            finale = 0;
        return finale;
    }

    /**
     * First derives realRpm with the same table as convertiCantoRealRpm, then encodes it as the
     * raw count that doubleToRPM turns back into realRpm.
     */
    public static int convertiValoreRpmCan( int rpm, int moto ) {

        int realRpm = 0;
        switch ( moto ) {
            case 2:
            case 3:
            case 6:
            case 7:
                realRpm = rpm / 4;
                break;
            case 17:
                realRpm = ( int ) ( rpm / 2.5641025641025643 );
                break;
            default:
                realRpm = rpm;
        }

        // For moto 0 the value is returned unencoded.
        if ( moto == 0 )
            return realRpm;

        // Zero rpm is encoded as the 65535 sentinel, which doubleToRPM maps back to 0 and which
        // also avoids dividing by zero.
        if ( realRpm == 0 )
            return 65535;

        // This reduces to 60000000 / (realRpm * 1.6). Example: rpm 40000 with moto 2 gives realRpm
        // 10000 and a raw value of 3750.
        double calcolo = 1 / ( realRpm / 60. ) / 1.6000000186977559e-06;
        int r = ( int ) calcolo;
        // Any realRpm up to 572 yields more than 65535 and is clamped to 65535, which doubleToRPM
        // then reads as 0.
        if ( r > 65535 )
            r = 65535;
        if ( r < 0 )
            r = 0;

        return r;
    }

    /**
     * Same formula as doubleToVel1 without the 3.6 factor, so the result is doubleToVel1 divided
     * by 3.6. There is no 65535 check, so that raw value goes through the formula.
     */
    public static double doubleToDerVel1( double value, int sessionID ) {
        double dvel1 = 1.0 * ( ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).
                getSession( sessionID ).getSessionSettings( ).getSpeedsSettings( ).get( 0 ) ) ).getPinionTeeth( ) *
                ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ). // no multiplication by 3.6 for derivative speed
                        getSpeedsSettings( ).get( 0 ) ) ).getWheelCirconference( ) /
                ( value * 0.0000256 * ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                        getSessionSettings( ).getSpeedsSettings( ).get( 0 ) ) ).getRingGearTeeth( ) * 1000 /* m to km*/ ) );

        return dvel1;

    }

    /**
     * Second-sensor counterpart of doubleToDerVel1, reading speed setting index 1.
     */
    public static double doubleToDerVel2( double value, int sessionID ) {
        double dvel2 = 1.0 * ( ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).
                getSession( sessionID ).getSessionSettings( ).getSpeedsSettings( ).get( 1 ) ) ).getPinionTeeth( ) *
                ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ). // no multiplication by 3.6 for derivative speed
                        getSpeedsSettings( ).get( 1 ) ) ).getWheelCirconference( ) /
                ( value * 0.0000256 * ( ( DanasSpeedSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                        getSessionSettings( ).getSpeedsSettings( ).get( 1 ) ) ).getRingGearTeeth( ) * 1000 /* m to km*/ ) );

        return dvel2;

    }

    /**
     * fitAnalog rescales a raw analog value in [0,1023] to the range [min,max]
     *
     * @param analog Danas analog value (or other acquired analog value)
     * @param min    value corresponding to raw 0
     * @param max    value corresponding to raw 1023
     * @return the value rescaled between min and max
     */
    public static double fitAnalog( double analog, double min, double max ) {
        // Both branches work out to min + analog * (max - min) / 1023, so raw 0 maps to min and
        // raw 1023 to max. For example, min 0, max 5 and raw 512 give about 2.502, and min 10, max
        // 0 and raw 1023 give 0. When min equals max, the result is max.
        double real_analog = 0.;
        if ( min < max ) {
            real_analog = analog * ( max - min ) / 1023. + min;
        } else {
            real_analog = ( ( 1023. - analog ) * ( min - max ) / 1023. ) + max;
        }

        return real_analog;
    }

    /**
     * Same arithmetic as fitAnalog, applied to the derivative analog channels.
     */
    public static double fitDerAnalog( double analog, double min, double max ) {
        double real_danalog = 0.;
        if ( min < max ) {
            real_danalog = analog * ( max - min ) / 1023. + min;
        } else {
            real_danalog = ( ( 1023. - analog ) * ( min - max ) / 1023. ) + max;
        }

        return real_danalog;
    }

    public static double GearRatio( DanasValueData valueData, int sessionID ) {

        // The session's speed-for-gear setting picks which raw speed is compared with rpm. With
        // any other setting, vel stays 0 and the method returns 0.
        DanasDataStructureConstants.SpeedTypeGear speedused = DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getSpeedTypeGear( );
        double vel = 0;
        if ( speedused == DanasDataStructureConstants.SpeedTypeGear.SPEED1 ) {
            // Below 3 km/h the ratio is not computed, which also covers the 65535 sentinel because
            // doubleToVel1 turns it into 0.
            if ( MeasuresUtil.doubleToVel1( valueData.getSpeed1( ), sessionID ) < 3. ) // 3 km/h
                return 0;
            vel = ( 1. / ( valueData.getSpeed1( ) * 0.0000256 ) ); // rotation/second
            if ( vel == 0 )
                return 0;
        } else if ( speedused == DanasDataStructureConstants.SpeedTypeGear.SPEED2 ) {
            if ( MeasuresUtil.doubleToVel1( valueData.getSpeed2( ), sessionID ) < 3. ) // 3 km/h
                return 0;
            vel = 1. / ( valueData.getSpeed2( ) * 0.0000256 );
            if ( vel == 0 )
                return 0;
        }

        if ( vel == 0 )
            return 0;
        // The engine speed is taken from the raw RPM count and converted to rotations per second.
        double rps = MeasuresUtil.doubleToRPM( valueData.getRPM( ) ) / 60.; // rotations/second
        double gear = rps / vel;
        // Ratios above 20 are treated as no gear. The check runs on the positive ratio before it
        // is negated.
        if ( gear > 20 )
            return 0;

        // Example: raw speed 1000 gives 1 / 0.0256 = 39.0625, and raw rpm 2500 gives 15000 rpm or
        // 250 per second. The ratio is 6.4, returned as -6.4.
        return -gear;

    }

    public static int InsertedGear( double gear, int sessionID ) {
        // vector of gears
        double[] gearSettings = new double[ 6 ];
        // The session's gear table replaces the freshly allocated array, so its length decides how
        // many gears are scanned.
        gearSettings = DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getGears( );
        double diff = -1;
        int best = -1;
        // Zero entries are skipped. The first non-zero entry seeds diff, which starts at -1 as a
        // "nothing yet" marker.
        for ( int i = 0; i < gearSettings.length; i++ ) {
            if ( gearSettings[ i ] != 0 ) {
                if ( diff < 0 ) {
                    diff = Math.abs( gear - gearSettings[ i ] );
                    best = i;
                } else {
                    double dtmp = Math.abs( gear - gearSettings[ i ] );
                    // The strict comparison keeps the earlier gear on a tie.
                    if ( diff > dtmp ) {
                        diff = dtmp;
                        best = i;
                    }
                }
            }
        }
        // Example: gears {12.0, 8.5, 6.3} and a ratio of 6.4 give index 2, so the result is 3. If
        // every entry is 0, best stays -1 and the result is 0.
        return best + 1; // gear 1,2,.. not 0,1,..
    }

    /**
     * GenericDataConverter (DanasValue) converts the raw value into a double
     * associated to its unit
     *
     * @param val       raw value
     * @param t         ValueType associated to a DanasValue value
     * @param sessionID session whose settings are used for the conversion
     * @return the value converted in the correct unit depending by ValueType
     */
    public static double GenericDataConverter( double val, DanasDataStructureConstants.ValueType t, int sessionID ) {

        // NaN is passed through before the switch, so no conversion or settings lookup runs for
        // it.
        if ( Double.isNaN( val ) ) {
            return Double.NaN;
        }
        switch ( t ) {
            case VEL_GPS:
                // Knots to km/h by way of m/s: 10 knots gives about 18.52 km/h.
                return MeasuresUtil.MpsToKph( MeasuresUtil.nauticNodesToMetersPerSeconds( val ) );
            case RPM:
                return MeasuresUtil.doubleToRPM( val );
            case SPEED1:
                return MeasuresUtil.doubleToVel1( val, sessionID );
            case SPEED2:
                return MeasuresUtil.doubleToVel2( val, sessionID );
            case ANALOG1:
                // Each ANALOGn case rescales with the min and max of analog setting n-1 in the
                // session, so all eight settings must exist for the higher channels.
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 0 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 0 ) ) ).getMax( ) );
            case ANALOG2:
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 1 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 1 ) ) ).getMax( ) );
            case ANALOG3:
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 2 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 2 ) ) ).getMax( ) );
            case ANALOG4:
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 3 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 3 ) ) ).getMax( ) );
            case ANALOG5:
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 4 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 4 ) ) ).getMax( ) );
            case ANALOG6:
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 5 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 5 ) ) ).getMax( ) );
            case ANALOG7:
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 6 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 6 ) ) ).getMax( ) );
            case ANALOG8:
                return MeasuresUtil.fitAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 7 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 7 ) ) ).getMax( ) );
            case dVEL_GPS:
                // The derivative types give SI-style rates: dVEL_GPS in m/s, and dRPM in rotations
                // per second, so 15000 rpm gives 250.
                return MeasuresUtil.nauticNodesToMetersPerSeconds( val );
            case dRPM:
                return MeasuresUtil.doubleToRPM( val ) / 60.;

            case dSPEED1:
                // dSPEED1 and dSPEED2 convert the km/h speed to m/s, which matches doubleToDerVel1
                // and doubleToDerVel2 except that the 65535 sentinel here gives 0.
                return KphtoMps( MeasuresUtil.doubleToVel1( val, sessionID ) );
            case dSPEED2:
                return KphtoMps( MeasuresUtil.doubleToVel2( val, sessionID ) );

            case dANALOG1:
                // Each dANALOGn case uses the same analog setting n-1 as its ANALOGn counterpart.
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 0 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 0 ) ) ).getMax( ) );
            case dANALOG2:
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 1 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 1 ) ) ).getMax( ) );
            case dANALOG3:
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 2 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 2 ) ) ).getMax( ) );
            case dANALOG4:
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 3 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 3 ) ) ).getMax( ) );
            case dANALOG5:
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 4 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 4 ) ) ).getMax( ) );
            case dANALOG6:
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 5 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).getSessionSettings( ).getAnalogSettings( ).get( 5 ) ) ).getMax( ) );
            case dANALOG7:
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 6 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 6 ) ) ).getMax( ) );
            case dANALOG8:
                return MeasuresUtil.fitDerAnalog( val, ( ( DanasAnalogSetting )
                        ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 7 ) ) ).getMin( ),
                        ( ( DanasAnalogSetting ) ( DanasDataStructure.getInstance( ).getSession( sessionID ).
                                getSessionSettings( ).getAnalogSettings( ).get( 7 ) ) ).getMax( ) );
            case ANGLE_GPS:
                // The GPS angle is returned without scaling, and the gear values below only widen
                // to double.
                return val;
            case GEARS:
            case R_GEARS:
                return val * 1.; // conversion to a double
            case MULTI:
                // With min 0 and max 1023, fitAnalog returns its input unchanged, so every MULTI
                // channel passes the raw value through.
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI2:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI3:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI4:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI5:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI6:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI7:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI8:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI9:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );
            case MULTI10:
                return MeasuresUtil.fitAnalog( val, 0, 1023 );

            default:
                // A ValueType with no case prints an error and falls through to the -1 return
                // below.
                System.err.println( "Errore in GenericDataConverter\n" );

        }
        // -1 is reached only from the default branch, because every case returns directly.
        return -1;
    }

}
