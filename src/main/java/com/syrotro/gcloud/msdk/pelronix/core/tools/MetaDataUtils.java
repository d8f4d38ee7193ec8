package com.syrotro.gcloud.msdk.pelronix.core.tools;

/**
 * Base of IT.Meta, the manifest meta-data helpers; no reader is called yet.
 */
public class MetaDataUtils {
}
