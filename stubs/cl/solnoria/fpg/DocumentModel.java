// Stand-in for the PDF generator's document type, which no registry serves: the generator fills the PDF from it.
package cl.solnoria.fpg;

public interface DocumentModel {
}
