# Stand-in for a BlackBerry 10 NDK folder: the environment script and one target folder (target_10_2_0_1155)
# are what the IDE's NDK locator looks for; the titanium stand-in's blackberry build needs nothing else.
export QNX_TARGET="$(dirname "$0")/target_10_2_0_1155"
