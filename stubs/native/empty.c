/*
 * Stand-in for the app's native libraries (crypto, ssl, decryptor, iconv, aacarm and portable, each
 * "_britevan"), which are not available. The build compiles this file once for each name, so that
 * EyeTVApp's System.loadLibrary calls succeed. The Java side of the portable library is the
 * stand-in in stubs/java/com/britevan/eyetv/portablelib/swig.
 */
int britevan_native_stand_in(void) { return 0; }
