/* Stand-in for the video SDK's native libraries (live-openh264, AliFaceAREngine, FaceAREngine,
 * QuCore-ThirdParty, QuCore). The build compiles this empty file once per name so that
 * GifApplication's System.loadLibrary calls succeed off a device. */
