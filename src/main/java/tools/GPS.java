package tools;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * GPS - utility class for GPS coordinates.
 */
public class GPS
{
  private static StringBuilder sb = new StringBuilder(20);
  
  /**
   * Returns {@link android.media.ExifInterface} style to latitude.
   * @param coord coordinated to convert.
   * @return Style to latitude.
   */
  public static final synchronized String convert(double coord)
  {
    coord = Math.abs(coord);
    int degree = (int) coord;
    double minutes = coord * 60 - degree * 60;
    int minute = (int) minutes;
    // Truncates rather than rounds, so floating error can lose one thousandth of a second.
    int second = (int) (1000 * (minutes * 60 - minute * 60));
    sb.setLength(0);
    sb.append(degree);
    sb.append("/1,");
    sb.append(minute);
    sb.append("/1,");
    sb.append(second);
    sb.append("/1000,");
    return sb.toString();
  }
  
  /**
   * Returns latitude reference "N" for north latitude and "S" for south latitude.
   * @param latitude The latitude to get reference to.
   * @return latitude reference.
   */
  public static String latitudeRef(double latitude)
  {
    return latitude < 0.0d ? "S" : "N";
  }

  /**
   * Returns longitude reference "E" for east longitude and "W" for west longitude.
   * @param longitude The longitude to get reference to.
   * @return longitude reference.
   */
  public static String longitudeRef(double longitude)
  {
    return longitude < 0.0d ? "W" : "E";
  }
  
  /**
   * Add latitude, latitude reference and longitude, longitude 
   * reference to image metadata.
   * @param location The latitude and longitude of this location
   *                 will be added to metadata.
   * @param filePath The pathname on the filesystem to modify.
   */
  public static void writeToExif(float[] location, String filePath)
  {
    try
    {
      ExifInterface exif = new ExifInterface(filePath);
      exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convert(location[0]));
      exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef(location[0]));
      exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convert(location[1]));
      exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef(location[1]));  
      exif.saveAttributes();  
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
}
