/*
 * Matches a single type name and hands out PNGEmbedder instances for it.
 */
package org.galteza.graph2.tag;

/**
 * Factory for creating PNGEmbedder objects.
 */
class PNGEmbedderFactory implements EmbedderFactory {

    /**
     * Built once at class load by toCharBuffer then decrypt, the same two-step XOR scheme as the
     * PNGEmbedder table but with different keys.
     */
    private static final String typeName = decrypt(toCharBuffer(""));

    public boolean matches(String type) {
	return typeName.equals(type);
    }

    /**
     * The type argument is not used; every call returns a new embedder.
     */
    public Embedder newEmbedder(String type) {
	return new PNGEmbedder();
    }
    private static char[] toCharBuffer(String in) {
	char[] out = in.toCharArray();
	if (out.length == 1) out[0] ^= 111;
	return out;
    }

    /**
     * XORs each character in place with the five-value key, cycling through it, and interns the
     * result.
     */
    private static String decrypt(char[] in) {
	char[] key = {34,90,30,15,111};
	int l = in.length;
	for (int i=0; i<l; i++) {
	    in[i] ^= key[i%key.length];
	}
	return new String(in).intern();
    }
}
