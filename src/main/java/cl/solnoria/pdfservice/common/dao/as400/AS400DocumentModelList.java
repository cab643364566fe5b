package cl.solnoria.pdfservice.common.dao.as400;

import cl.solnoria.core.util.logging.LogManager;
import cl.solnoria.fpg.DocumentModel;
import cl.solnoria.fpg.DocumentModelList;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Usage: call next(), and only when it returns true call getDocumentModel(). Any SQL error closes
 * everything and surfaces as IOException.
 */
public abstract class AS400DocumentModelList implements DocumentModelList {
	private static Logger logger = LogManager.getLogger();
	
	private int size;

	private Connection connection;
	private PreparedStatement documentHeaderStmt;
	private PreparedStatement documentDetailStmt;
	
	protected ResultSet rsDocumentHeader;
	protected ResultSet rsDocumentDetail;
	
	// cota para saber si la lista está cerrada
	private boolean opened = true;

	/**
	 * documentCount is taken as given and is not checked against the rows the header query
	 * returns.
	 */
	public AS400DocumentModelList(	final int documentCount, 
									final PreparedStatement documentHeaderStmt, 
									final PreparedStatement documentDetailStmt) {
		this.size = documentCount;
		this.documentHeaderStmt = documentHeaderStmt;
		this.documentDetailStmt = documentDetailStmt;
	}
	
	/**
	 * Cuantos documentos posee la lista.
	 */
	@Override
	public final int size() {
		return size;
	}
	
	/**
	 * Avanza al siguiente documento de la lista; ejecuta las consultas la primera vez.
	 */
	@Override
	public final boolean next() throws IOException {
		if (!opened) {
			return false;
		}
		
		// Queries run lazily on the first call only; rsDocumentHeader stays null until then, and
		// close() resets it, but opened then blocks a rerun.
		if (rsDocumentHeader == null) {
			executeQueries();
		}
		
		try {
			// The result is stored in opened, so once the header rows run out every later call
			// returns false without touching the closed or exhausted result set.
			return opened = rsDocumentHeader.next();
		} catch (SQLException e) {
			close();
			logger.log(Level.SEVERE, ">< SQL Exception:", e);
			throw new IOException("Cannot get next document model");
		}
	}
	
	/**
	 * Crea un nuevo documento, a ser llenado por la clase que hereda.
	 */
	protected abstract DocumentModel newDocumentModel();
	
	/**
	 * Método que obtiene el document model con todos sus datos
	 */
	@Override
	public final DocumentModel getDocumentModel() throws IOException {
		try {
			DocumentModel docModel = newDocumentModel();
			// Header is filled before detail; subclasses may rely on that order.
			setDocumentModelHeader(docModel);
			setDocumentModelDetail(docModel);
			return docModel;
		} catch (SQLException e) {
			close();
			logger.log(Level.SEVERE, ">< SQL Exception:", e);
			throw new IOException("Cannot get document model");
		}
	}
	
	private void executeQueries() throws IOException {
		try {
			connection = documentHeaderStmt.getConnection();
			rsDocumentHeader = documentHeaderStmt.executeQuery();
			// The detail query runs once for the whole list; subclasses must walk rsDocumentDetail
			// in step with the header rows.
			rsDocumentDetail = documentDetailStmt.executeQuery();
		} catch (SQLException ex) {
			close();
			logger.log(Level.SEVERE, ">< SQL Exception:", ex);
			throw new IOException("Cannot execute queries");
		}
	}
	
	protected abstract void setDocumentModelHeader(DocumentModel docModel) throws SQLException;
	
	protected abstract void setDocumentModelDetail(DocumentModel docModel) throws SQLException;
	
	// Cierra resultados, sentencias y conexión, ignorando errores.
	public void close() {
		opened = false;
		if(rsDocumentHeader!=null){
			try{
				rsDocumentHeader.close();
			}catch (SQLException ignored){
				//aqui no deberia pasar nada, se ignora el error
			}
			rsDocumentHeader = null;
		}
		if(rsDocumentDetail!=null){
			try{
				rsDocumentDetail.close();
			}catch (SQLException ignored){
				//aqui no deberia pasar nada, se ignora el error
			}
			rsDocumentDetail = null;
		}
		if(documentHeaderStmt !=null){
			try{
				documentHeaderStmt.close();
			}catch (SQLException ignored){
				//aqui no deberia pasar nada, se ignora el error
			}
			documentHeaderStmt = null;
		}
		if(documentDetailStmt !=null){
			try{
				documentDetailStmt.close();
			}catch (SQLException ignored){
				//aqui no deberia pasar nada, se ignora el error
			}
			documentDetailStmt = null;
		}
		if(connection!=null){
			try{
				connection.close();
			}catch (SQLException ignored){
				//aqui no deberia pasar nada, se ignora el error
			}
			connection = null;
		}
	}
	
	/**
	 * metodo para truncar un string
	 */
	protected static String truncate(String s, final int length) {
        if (s.length() <= length) {
        	return s;
        }
        return s.substring(0, length);
	}
}
