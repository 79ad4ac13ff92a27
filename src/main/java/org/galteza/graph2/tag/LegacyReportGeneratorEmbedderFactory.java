/*
 * Supplies a LegacyReportGeneratorEmbedder for the embed value "rg1pdf", but only when the PDF
 * library class can be loaded.
 */
package org.galteza.graph2.tag;

/* package */ class LegacyReportGeneratorEmbedderFactory implements EmbedderFactory {
    private final boolean pdfAvailable;

    /* package */ LegacyReportGeneratorEmbedderFactory() {
        boolean b;
        // Any Throwable here, such as a missing class, turns matching off for good.
        try {
            Class.forName("org.galteza.pdf2.PDF");
            b=true;
        } catch (Throwable t) {
            b=false;
        }
        pdfAvailable = b;
    }
    
    public boolean matches(String embed) {
        return pdfAvailable && "rg1pdf".equals(embed);
    }

    public Embedder newEmbedder(String embed) {
        return new LegacyReportGeneratorEmbedder();
    }
}
