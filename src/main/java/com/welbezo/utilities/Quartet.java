package com.welbezo.utilities;

/**
 * Four values held together. Equality is identity, so lists remove the very entry passed in.
 */
public class Quartet<A, B, C, D> {
    private A a;
    private B b;
    private C c;
    private D d;

    public Quartet(A a, B b, C c, D d) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    public A getA() {
        return a;
    }

    public B getB() {
        return b;
    }

    public void setB(B b) {
        this.b = b;
    }

    public C getC() {
        return c;
    }

    public void setC(C c) {
        this.c = c;
    }

    public D getD() {
        return d;
    }
}
