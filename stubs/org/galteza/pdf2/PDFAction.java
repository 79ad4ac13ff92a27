// A small stand-in for the outside PDF library the code imports, written over Apache PDFBox.
package org.galteza.pdf2;

import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

/**
 * An action run by an {@link AnnotationLink}.
 */
public class PDFAction {

    private final String url;

    private PDFAction(String url) {
        this.url = url;
    }

    /**
     * An action that opens the URL.
     */
    public static PDFAction goToURL(String url) {
        return new PDFAction(url);
    }

    PDAction toAction() {
        PDActionURI action = new PDActionURI();
        action.setURI(url);
        return action;
    }
}
