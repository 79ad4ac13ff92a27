/*
 * Creates a fresh PDFEmbedder for each request whose embed value is exactly "pdf".
 */
package org.galteza.graph2.tag;

/* package */ class PDFEmbedderFactory implements EmbedderFactory {
    public boolean matches(String embed) {
        return "pdf".equals(embed);
    }

    public Embedder newEmbedder(String embed) {
        return new PDFEmbedder();
    }
}
