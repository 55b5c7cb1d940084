// Stand-in for the crash-reporting service's kit (not served): it reports nothing.
package com.b.a;

public class f {
}
