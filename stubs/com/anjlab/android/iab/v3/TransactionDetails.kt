// Stand-in for the anjlab in-app billing library's purchase details: empty, since nothing is ever bought.
package com.anjlab.android.iab.v3

class TransactionDetails
