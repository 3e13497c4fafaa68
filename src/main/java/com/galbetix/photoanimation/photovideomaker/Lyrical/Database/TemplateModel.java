/*
 * Empty class that declares no fields, methods or constructors.
 */
package com.galbetix.photoanimation.photovideomaker.Lyrical.Database;

public class TemplateModel {
}
