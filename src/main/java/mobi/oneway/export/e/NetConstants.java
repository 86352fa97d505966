/*
 * Size units in bytes; gigabyte is 1024 × 1024 × 1024 = 1073741824, still within int range.
 */
package mobi.oneway.export.e;

public interface NetConstants {

    int unit = 1;
    int kilobyte = 1024 * unit;
    int bufferSize = 1024 * unit;
    int megabyte = kilobyte * kilobyte;
    int gigabyte = megabyte * kilobyte;


}
