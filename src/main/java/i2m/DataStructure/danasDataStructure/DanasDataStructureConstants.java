/*
 * Groups shared constants: the default settings file path, three numeric conversion factors, and
 * enums naming lap bounds, change kinds, data kinds, selection modes, speed sources and value
 * channels.
 */
package i2m.DataStructure.danasDataStructure;

/**
 * Constants used in the DanasDataStructure
 * 
 */
public final class DanasDataStructureConstants
{
  /**
   * Location of saved default settings
   */
  public static final String DEFAULTSETTINGSFILEPATH = "./defaultSettings.cfg";

  /**
   * Knots to metres per second, e.g. 10 knots × 0.514444444444 ≈ 5.144 m/s.
   */
  public static final double nauticNodesToMetersPerSecond = 0.514444444444;
  public static final double rpmFactor                    = 1.6;
  public static final double velFactor                    = 0.000025600000000000000;

  public enum BoundLap {
    NEXT, PREVIOUS, NEAREST
  }

  /**
   * Enum for the type of change in the DS: new data, selected flag, ...
   */
  public enum ChangeType {
    NEW_DATA, REMOVE_DATA, SEL_SESSION, DESEL_SESSION, SEL_LAP, DESEL_LAP, SEL_ALL_SESSION, DESEL_ALL_SESSION, SEL_ALL_LAP, DESEL_ALL_LAP, SET_GOAL, ADD_SPLIT, REMOVE_SPLIT, LAP_COLOR,
    SESSION_COLOR, NEW_SETTINGS, SET_REF_SESSION, SET_REF_LAP, REFRESH_ALL, NOTES, REMOVE_SESSION,NEW_MULTI  }

  public enum DataType {
    GPS, VALUE
  }

  public enum SelectionFlag {
    ALL, SELECTED
  }

  public enum SpeedType {
    SPEED1, SPEED2, NOSPEED
  }

  public enum SpeedTypeGear {
    SPEED1, SPEED2
  }

  public enum ValueType {
    /**
     * Base channels come first, then their d-prefixed counterparts in the same order, e.g. ANALOG3
     * pairs with dANALOG3; inserting a constant shifts the ordinal of every later one, which
     * matters wherever ordinal() or declaration order is relied on.
     */
    VEL_GPS, RPM,
    SPEED1, SPEED2, ANALOG1, ANALOG2, ANALOG3, ANALOG4, ANALOG5, ANALOG6, ANALOG7, ANALOG8,
    // derivatives
    dVEL_GPS, dRPM,
    dSPEED1, dSPEED2, dANALOG1, dANALOG2, dANALOG3, dANALOG4, dANALOG5, dANALOG6, dANALOG7, dANALOG8,
    GEARS,
    R_GEARS,
    // Math channels and multichannels
    MATH1,
    MATH2,
    MULTI,
    MULTI2,
    MULTI3,
    MULTI4,
    MULTI5,
    MULTI6,
    MULTI7,
    MULTI8,
    MULTI9,
    MULTI10,
    ANGLE_GPS
  }
}
