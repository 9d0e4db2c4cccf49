// Stand-in for the e-signature API's pair of values.
package tr.gov.norverix.uekae.esya.api.common.util.bag;

public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A first() {
        return first;
    }

    public B second() {
        return second;
    }
}
