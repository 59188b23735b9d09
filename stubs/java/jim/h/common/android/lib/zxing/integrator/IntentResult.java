/*
 * Stand-in for the zxing IntentResult of jim.h's zxing library: the text that a scan read and
 * the barcode's format.
 */
package jim.h.common.android.lib.zxing.integrator;

public final class IntentResult {

    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
