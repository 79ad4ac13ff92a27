package org.galteza.graph2.tag;

/**
 * An interface implemented by classes that create Embedders
 */
public interface EmbedderFactory {

    /** Returns true if and only if the supplied format can be embedded by this EmbedderFactory. */
    public boolean matches(String format);

    /** Returns a new instance of an Embedder class for the specified type */
    public Embedder newEmbedder(String type);
}
