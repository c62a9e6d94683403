// Stand-in for mobile_scanner's MobileScanner (renamed).
package dev.steenbakker.mobile_scanner;

public class q_2 {
}
