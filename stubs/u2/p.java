// Stand-in for Firebase's ComponentContainer: hands the component registered under a qualified key.
package u2;

import P2.s_2;

public interface p {
    Object e(s_2 qualified);
}
