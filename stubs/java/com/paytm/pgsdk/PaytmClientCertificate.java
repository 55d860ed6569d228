// Stands in for Paytm's PaytmClientCertificate so the app runs here; an empty placeholder.
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
