/*
 * Holds a static lookup from Arabic UI strings to their English, Spanish, French and Portuguese
 * equivalents, and resolves a string for a given language code. The static initializer fills the
 * map through register once, when the class is initialized, so any call to t sees the full table.
 * Callers pass the Arabic text itself as the key. t returns that key unchanged for Arabic or a
 * null language, returns the matching array slot otherwise, and falls back to the Arabic key when
 * no entry exists. Because register overwrites, the last registration of a repeated key decides
 * what t returns.
 */
package app.zallavik.native1;

import java.util.HashMap;

/**
 * Translation table for multi-language support. Keys are Arabic strings (the default).
 * When language is not Arabic, translated values are returned.
 */
public class Tr {

  /**
   * Each value is a four-element array in the fixed order English, Spanish, French, Portuguese,
   * which is the order t indexes by. The final modifier fixes only the reference; the map itself
   * stays mutable and is filled by the static block below. Keys are compared with String.equals,
   * so a key must match the caller's text exactly, including diacritics and punctuation.
   */
  static final HashMap<String, String[]> M = new HashMap<>();

  static {
    // Map of Arabic keys → [English, Spanish, French, Portuguese]
    register("آخر النتائج", "Latest results", "Últimos resultados", "Derniers résultats", "Últimos resultados");
    register("أحداث المباراة", "Match events", "Eventos del partido", "Événements du match", "Eventos da partida");
    // Colour names here and the accent-colour names further down are plain words. A caller
    // building a colour label must pass exactly one of these Arabic forms to get a translation
    // rather than the Arabic fallback.
    register("أحمر", "Red", "Rojo", "Rouge", "Vermelho");
    register("أخضر", "Green", "Verde", "Vert", "Verde");
    register("أزرق", "Blue", "Azul", "Bleu", "Azul");
    register("أمس", "Yesterday", "Ayer", "Hier", "Ontem");
    register("اليوم", "Today", "Hoy", "Aujourd'hui", "Hoje");
    register("غداً", "Tomorrow", "Mañana", "Demain", "Amanhã");
    register("إزالة", "Remove", "Quitar", "Retirer", "Remover");
    register("إضافة للمفضلة", "Add to favourites", "Añadir a favoritos", "Ajouter aux favoris", "Adicionar aos favoritos");
    register("في المفضلة", "In favourites", "En favoritos", "Dans les favoris", "Nos favoritos");
    register("تعذّر التحميل", "Could not load", "No se pudo cargar", "Chargement impossible", "Não foi possível carregar");
    register("إعادة المحاولة", "Try again", "Reintentar", "Réessayer", "Tentar novamente");
    register("ابحث عن فريق أو لاعب", "Search for a team or player", "Busca un equipo o jugador", "Rechercher une équipe ou un joueur", "Procurar equipa ou jogador");
    register("الأخبار", "News", "Noticias", "Actualités", "Notícias");
    register("الإعدادات", "Settings", "Ajustes", "Réglages", "Definições");
    register("البطولات", "Leagues", "Ligas", "Compétitions", "Competições");
    register("المباريات", "Matches", "Partidos", "Matchs", "Jogos");
    register("بحث", "Search", "Buscar", "Recherche", "Procurar");
    register("الترتيب", "Table", "Clasificación", "Classement", "Classificação");
    register("الهدافون", "Top scorers", "Goleadores", "Buteurs", "Artilheiros");
    register("صناع اللعب", "Top assists", "Asistentes", "Passeurs", "Assistências");
    register("التشكيلة الأساسية", "Starting lineup", "Alineación titular", "Composition de départ", "Onze inicial");
    register("التشكيلة", "Squad", "Plantilla", "Effectif", "Plantel");
    register("الجنسية", "Nationality", "Nacionalidad", "Nationalité", "Nacionalidade");
    register("العمر", "Age", "Edad", "Âge", "Idade");
    register("المركز", "Position", "Posición", "Poste", "Posição");
    register("الفرق", "Teams", "Equipos", "Équipes", "Equipas");
    register("اللاعبون", "Players", "Jugadores", "Joueurs", "Jogadores");
    // This key differs from the one above only by the leading article. HashMap treats them as
    // unrelated keys, so both need their own entry even though the translations are identical.
    register("لاعبون", "Players", "Jugadores", "Joueurs", "Jogadores");
    register("المباريات القادمة", "Upcoming matches", "Próximos partidos", "Prochains matchs", "Próximos jogos");
    register("المظهر", "Appearance", "Apariencia", "Apparence", "Aparência");
    register("الملعب", "Stadium", "Estadio", "Stade", "Estádio");
    register("داكن", "Dark", "Oscuro", "Sombre", "Escuro");
    register("فاتح", "Light", "Claro", "Clair", "Claro");
    // This key and the one below are both registered again further down with different values.
    // Since register overwrites, the later values are the ones t returns.
    register("انتهت", "Full time", "Finalizado", "Terminé", "Terminado");
    register("قادمة", "Upcoming", "Próximo", "À venir", "Em breve");
    register("مباشر", "Live", "En vivo", "En direct", "Ao vivo");
    // Standings abbreviations.
    register("ت", "D", "E", "N", "E");
    register("خ", "L", "P", "D", "D");
    register("ف", "W", "G", "V", "V");
    register("لعب", "P", "PJ", "J", "J");
    register("فارق", "GD", "DG", "Diff", "DG");
    register("نقاط", "Pts", "Pts", "Pts", "Pts");
    register("تعذّر البحث", "Search failed", "No se pudo buscar", "Recherche impossible", "Não foi possível procurar");
    register("تعذّر تحميل الأخبار", "Could not load news", "No se pudieron cargar las noticias", "Impossible de charger les actualités", "Não foi possível carregar as notícias");
    register("تعذّر تحميل الإحصائيات", "Could not load stats", "No se pudieron cargar las estadísticas", "Impossible de charger les statistiques", "Não foi possível carregar as estatísticas");
    register("تعذّر تحميل البطولات", "Could not load leagues", "No se pudieron cargar las ligas", "Impossible de charger les compétitions", "Não foi possível carregar as competições");
    register("تعذّر تحميل الترتيب", "Could not load the table", "No se pudo cargar la clasificación", "Impossible de charger le classement", "Não foi possível carregar a classificação");
    register("تعذّر تحميل التشكيلة", "Could not load the squad", "No se pudo cargar la plantilla", "Impossible de charger l'effectif", "Não foi possível carregar o plantel");
    register("تعذّر تحميل المباريات", "Could not load matches", "No se pudieron cargar los partidos", "Impossible de charger les matchs", "Não foi possível carregar os jogos");
    register("تعذّر تحميل بيانات اللاعب", "Could not load player info", "No se pudo cargar el jugador", "Impossible de charger le joueur", "Não foi possível carregar o jogador");
    register("تعذّر تحميل تفاصيل المباراة", "Could not load match details", "No se pudo cargar el partido", "Impossible de charger le match", "Não foi possível carregar o jogo");
    register("تفاصيل المباراة", "Match details", "Detalles del partido", "Détails du match", "Detalhes do jogo");
    // The trailing ellipsis is the single character U+2026, not three periods. A caller passing
    // three dots gets no match, and t returns the Arabic text.
    register("جارٍ التحميل…", "Loading…", "Cargando…", "Chargement…", "A carregar…");
    register("رجوع", "Back", "Atrás", "Retour", "Voltar");
    register("عن الملعب", "About", "Acerca de", "À propos", "Sobre");
    // Long sentences are keyed by their full Arabic text. Any change to the wording at the call
    // site, even one character, breaks the match, and t falls back to Arabic.
    register("الملعب: نتائج المباريات الحية وجداول الترتيب والهدافين وأخبار كرة القدم بالعربية.", "El Mal3ab: live scores, tables, top scorers and football news.", "El Mal3ab: resultados en vivo, clasificaciones, goleadores y noticias de fútbol.", "El Mal3ab : scores en direct, classements, buteurs et actualités du football.", "El Mal3ab: resultados ao vivo, classificações, artilheiros e notícias de futebol.");
    register("فرقي المفضلة", "My favourite teams", "Mis equipos favoritos", "Mes équipes favorites", "As minhas equipas favoritas");
    register("لا تتوفر إحصائيات لهذه البطولة", "No stats for this competition", "No hay estadísticas para esta competición", "Pas de statistiques pour cette compétition", "Sem estatísticas para esta competição");
    register("مفتاح الترتيب", "Table key", "Leyenda", "Légende", "Legenda");
    register("معايير كسر التعادل", "Tie-break rules", "Criterios de desempate", "Critères de départage", "Critérios de desempate");
    register("لا تتوفر بيانات اللاعب", "No player info available", "No hay datos del jugador", "Aucune donnée sur le joueur", "Sem dados do jogador");
    register("لا تتوفر تشكيلة الفريق", "Squad not available", "Plantilla no disponible", "Effectif indisponible", "Plantel indisponível");
    register("لا توجد أخبار الآن", "No news right now", "No hay noticias ahora", "Pas d'actualités pour le moment", "Sem notícias neste momento");
    register("لا توجد تفاصيل بعد", "No details yet", "Aún no hay detalles", "Pas encore de détails", "Ainda sem detalhes");
    register("لا توجد فرق بعد. افتح صفحة أي فريق واضغط إضافة للمفضلة.", "No teams yet. Open any team page and tap Add to favourites.", "Aún no hay equipos. Abre un equipo y toca Añadir a favoritos.", "Aucune équipe. Ouvrez une équipe et touchez Ajouter aux favoris.", "Ainda sem equipas. Abra uma equipa e toque em Adicionar aos favoritos.");
    register("لا توجد مباريات في هذا اليوم", "No matches on this day", "No hay partidos este día", "Aucun match ce jour", "Sem jogos neste dia");
    register("لا توجد مباريات", "No matches", "No hay partidos", "Aucun match", "Sem jogos");
    register("لا توجد نتائج", "No results", "Sin resultados", "Aucun résultat", "Sem resultados");
    register("لا يتوفر ترتيب لهذه البطولة", "No table for this competition", "No hay clasificación para esta competición", "Pas de classement pour cette compétition", "Sem classificação para esta competição");
    register("لا يوجد اتصال بالانترنت", "No internet connection", "Sin conexión a internet", "Pas de connexion internet", "Sem ligação à internet");
    register("لون التطبيق", "App colour", "Color de la app", "Couleur de l'appli", "Cor da app");
    register("الألوان", "Colours", "Colores", "Couleurs", "Cores");
    register("اللغة", "Language", "Idioma", "Langue", "Idioma");
    register("الإشعارات", "Notifications", "Notificaciones", "Notifications", "Notificações");
    register("برتقالي", "Orange", "Naranja", "Orange", "Laranja");
    register("بنفسجي", "Violet", "Violeta", "Violet", "Violeta");
    register("تركواز", "Teal", "Turquesa", "Turquoise", "Turquesa");
    register("دهبي", "Gold", "Dorado", "Or", "Dourado");
    register("سماوي", "Sky", "Celeste", "Ciel", "Celeste");
    register("وردي", "Pink", "Rosa", "Rose", "Rosa");
    register("يتغيّر اللون في التطبيق كله ويُحفظ على جهازك.", "The colour changes across the whole app and is saved on your device.", "El color cambia en toda la app y se guarda en tu dispositivo.", "La couleur change dans toute l'appli et reste sur votre appareil.", "A cor muda em toda a app e fica guardada no dispositivo.");
    // The translated value is the same in all four languages, but the entry still matters. Without
    // it, t would return the Arabic letter instead of the Latin abbreviation. This single-letter
    // key shares the map with the table-header letters above, so the two sets must stay distinct.
    register("م", "PM", "PM", "PM", "PM");
    register("ص", "AM", "AM", "AM", "AM");
    // The key and values are identical to an earlier registration. put simply replaces the array
    // with an equal one, and t's result does not change.
    register("المباريات", "Matches", "Partidos", "Matchs", "Jogos");
    register("إشعارات المباريات", "Match notifications", "Notificaciones de partidos", "Notifications de matchs", "Notificações de jogos");
    register("إشعار بداية المباراة والأهداف ونهايتها لفرقك المفضلة.", "Kick-off, goals and full-time alerts for your favourite teams.", "Avisos de inicio, goles y final de tus equipos favoritos.", "Alertes de coup d'envoi, buts et fin de match de vos équipes favorites.", "Alertas de início, golos e final das suas equipas favoritas.");
    register("أضف فريقاً للمفضلة أولاً لتصلك إشعاراته.", "Add a favourite team first to get its alerts.", "Añade primero un equipo favorito para recibir sus avisos.", "Ajoutez d'abord une équipe favorite pour recevoir ses alertes.", "Adicione primeiro uma equipa favorita para receber os alertas.");
    register("المباريات والنتائج", "Fixtures and results", "Partidos y resultados", "Matchs et résultats", "Jogos e resultados");
    register("المسابقة", "Competitions", "Competiciones", "Compétitions", "Competições");
    register("المزيد", "More", "Más", "Plus", "Mais");
    register("المفضلة", "Favourites", "Favoritos", "Favoris", "Favoritos");
    register("الكل", "All", "Todos", "Tous", "Todos");
    register("بدأت المباراة", "Kick-off", "Comienza el partido", "Coup d'envoi", "Início do jogo");
    register("هدف", "Goal!", "¡Gol!", "But !", "Golo!");
    register("انتهت المباراة", "Full time", "Final del partido", "Match terminé", "Fim do jogo");
    register("التشكيلة الرسمية", "Official lineup", "Alineación oficial", "Composition officielle", "Onze oficial");
    register("المباراة بعد ساعة", "Match in one hour", "El partido, en una hora", "Match dans une heure", "Jogo daqui a uma hora");
    register("تم إلغاء هدف", "Goal disallowed", "Gol anulado", "But refusé", "Golo anulado");
    register("نهاية الشوط الأول", "Half-time", "Descanso", "Mi-temps", "Intervalo");
    register("بدأ الشوط الثاني", "Second half", "Comienza la segunda parte", "Début de la seconde période", "Início da segunda parte");
    register("بطاقة حمراء", "Red card", "Tarjeta roja", "Carton rouge", "Cartão vermelho");
    register("المتصدرون", "Leaderboard", "Clasificación", "Classement", "Classificação");
    register("توقعاتي", "My picks", "Mis pronósticos", "Mes pronostics", "Meus palpites");
    register("النقاط", "Points", "Puntos", "Points", "Pontos");
    // This re-registers a key already present with different wording. The values here replace the
    // earlier array, so every call to t with this key gets these strings.
    register("قادمة", "Upcoming", "Próximos", "À venir", "Próximos");
    register("انتهت", "Finished", "Finalizados", "Terminés", "Encerrados");
    register("الجولة", "Round", "Jornada", "Journée", "Rodada");
    register("تأكيد التوقع", "Confirm pick", "Confirmar", "Confirmer", "Confirmar");
    register("توقعك", "Your pick", "Tu pronóstico", "Votre pronostic", "Seu palpite");
    register("النتيجة", "Result", "Resultado", "Résultat", "Resultado");
    // The brand name stays in Latin letters inside the Arabic key and in each translation. Its
    // spelling is therefore part of the key that callers must match.
    register("تسجيل الدخول بحساب Google", "Sign in with Google", "Acceder con Google", "Se connecter avec Google", "Entrar com Google");
    register("تسجيل الخروج", "Sign out", "Cerrar sesión", "Se déconnecter", "Sair");
    register("تم حفظ توقعك", "Pick saved", "Pronóstico guardado", "Pronostic enregistré", "Palpite salvo");
    register("اللاعب", "Player", "Jugador", "Joueur", "Jogador");
    register("دقيقة", "Exact", "Exactos", "Exacts", "Exatos");
    register("نقاط", "Points", "Puntos", "Points", "Pontos");
    register("نقطة", "pts", "pts", "pts", "pts");
    register("ملاحظات", "Notes", "Notas", "Notes", "Notas");
    register("حسابي", "My account", "Mi cuenta", "Mon compte", "Minha conta");
    register("مجموع نقاطك", "Your total points", "Tus puntos", "Vos points", "Seus pontos");
    register("ملغاة", "Void", "Anulado", "Annulé", "Anulado");
    register("بانتظار الحساب", "Pending", "Pendiente", "En attente", "Pendente");
    register("بدون نقاط", "No points", "Sin puntos", "Aucun point", "Sem pontos");
    register("تم تسجيل الدخول", "Signed in", "Sesión iniciada", "Connecté", "Sessão iniciada");
    register("سجّل الدخول بحساب Google لتسجيل توقعاتك والظهور في لوحة المتصدرين.", "Sign in with Google to save your picks and appear on the leaderboard.", "Accede con Google para guardar tus pronósticos y aparecer en la clasificación.", "Connectez-vous avec Google pour enregistrer vos pronostics et apparaître au classement.", "Entre com o Google para salvar seus palpites e aparecer na classificação.");
    register("نتيجة المباراة صحيحة تمامًا", "Exact score", "Resultado exacto", "Score exact", "Placar exato");
    register("الفائز أو التعادل صحيح", "Correct outcome", "Resultado correcto", "Bon résultat", "Resultado correto");
    register("التوقع غير صحيح", "Wrong pick", "Pronóstico fallido", "Pronostic raté", "Palpite errado");
    // The digit in the Arabic key is part of the key. Changing the points value means changing
    // both this key and the caller's text, or the lookup falls back to Arabic.
    register("تحصل على 3 نقاط عند توقع نتيجة الفريقين كما انتهت.", "3 points for predicting the exact final score.", "3 puntos por acertar el marcador exacto.", "3 points pour le score exact.", "3 pontos por acertar o placar exato.");
    register("تحصل على نقطة واحدة عند توقع الفائز أو التعادل دون إصابة النتيجة بالضبط.", "1 point for the right winner or a draw without the exact score.", "1 punto por acertar ganador o empate sin el marcador exacto.", "1 point pour le bon vainqueur ou nul sans le score exact.", "1 ponto por acertar o vencedor ou empate sem o placar exato.");
    register("لا نقاط عند توقع الفائز بشكل خاطئ.", "No points for a wrong outcome.", "Sin puntos si fallas el resultado.", "Aucun point si le résultat est faux.", "Sem pontos se errar o resultado.");
    register("يُغلق التوقع لحظة بداية المباراة، ويمكنك تعديله قبل ذلك.", "Picks lock at kick-off and can be edited before.", "Los pronósticos se cierran al inicio y se pueden editar antes.", "Les pronostics se ferment au coup d'envoi et sont modifiables avant.", "Os palpites fecham no início e podem ser editados antes.");
    register("المباريات التي تُحسم بالأشواط الإضافية أو ركلات الترجيح تُلغى ولا تُحسب فيها نقاط.", "Matches decided in extra time or penalties are void.", "Los partidos decididos en prórroga o penaltis se anulan.", "Les matchs décidés en prolongation ou aux tirs au but sont annulés.", "Jogos decididos na prorrogação ou pênaltis são anulados.");
    register("يُرتّب المتصدرون حسب النقاط، ثم حسب عدد النتائج الدقيقة.", "Ranked by points, then by exact scores.", "Ordenado por puntos y luego por marcadores exactos.", "Classés par points puis par scores exacts.", "Ordenado por pontos e depois por placares exatos.");
    register("تسجيل التوقعات يحتاج تسجيل الدخول بحساب Google.", "Saving picks needs a Google sign-in.", "Guardar pronósticos requiere acceder con Google.", "Enregistrer des pronostics nécessite une connexion Google.", "Salvar palpites exige entrar com o Google.");
    register("التوقعات", "Predictions", "Pronósticos", "Pronostics", "Palpites");
    register("أهلاً بيك", "Welcome", "Bienvenido", "Bienvenue", "Bem-vindo");
    register("تعديل", "Edit", "Editar", "Modifier", "Editar");
    register("حفظ", "Save", "Guardar", "Enregistrer", "Salvar");
    // This repeats an earlier entry with the same values. Like the other identical repeats below,
    // it leaves t's output unchanged.
    register("المظهر", "Appearance", "Apariencia", "Apparence", "Aparência");
    register("داكن", "Dark", "Oscuro", "Sombre", "Escuro");
    register("فاتح", "Light", "Claro", "Clair", "Claro");
    register("صوت اللمس", "Touch sound", "Sonido al tocar", "Son au toucher", "Som ao tocar");
    register("الصوت", "Volume", "Volumen", "Volume", "Volume");
    register("هادي", "Low", "Bajo", "Faible", "Baixo");
    register("وسط", "Medium", "Medio", "Moyen", "Médio");
    register("عالي", "High", "Alto", "Fort", "Alto");
    // The Portuguese value here differs from the first registration of this key. The map keeps the
    // last put, so the surviving array is the one from the final registration of this key further
    // down.
    register("لون التطبيق", "App colour", "Color de la app", "Couleur de l'appli", "Cor do app");
    register("التنبيهات", "Notifications", "Notificaciones", "Notifications", "Notificações");
    register("شغّل التنبيهات", "Turn on notifications", "Activar notificaciones", "Activer les notifications", "Ativar notificações");
    register("حالة التنبيهات", "Notification status", "Estado de notificaciones", "État des notifications", "Estado das notificações");
    register("جرّب التنبيه", "Test notification", "Probar notificación", "Tester la notification", "Testar notificação");
    register("شغالة", "On", "Activas", "Actives", "Ativas");
    register("متقفلة من التطبيق، شغّلها من الزرار", "Off in the app, turn it on with the switch", "Desactivadas en la app, actívalas con el interruptor", "Désactivées dans l'appli, activez-les avec l'interrupteur", "Desativadas no app, ative com o botão");
    register("متقفلة، اسمح بيها من إعدادات أندرويد", "Blocked, allow them in Android settings", "Bloqueadas, permítelas en los ajustes de Android", "Bloquées, autorisez-les dans les réglages Android", "Bloqueadas, permita nas configurações do Android");
    register("بعتنالك تنبيه تجريبي.", "A test notification was sent.", "Se envió una notificación de prueba.", "Une notification de test a été envoyée.", "Uma notificação de teste foi enviada.");
    // This replaces the earlier entry for this key. The Portuguese wording changes, the other
    // three stay the same, and t returns this array.
    register("فرقي المفضلة", "My favourite teams", "Mis equipos favoritos", "Mes équipes favorites", "Meus times favoritos");
    register("عن الملعب", "About", "Acerca de", "À propos", "Sobre");
    register("لون التطبيق", "App colour", "Color de la app", "Couleur de l'appli", "Cor do app");
    register("إلغاء", "Cancel", "Cancelar", "Annuler", "Cancelar");
    register("تعذّر فتح المقال", "Couldn't open the article", "No se pudo abrir el artículo", "Impossible d'ouvrir l'article", "Não foi possível abrir o artigo");
    register("المقال", "Article", "Artículo", "Article", "Artigo");
    register("تحديث جديد", "New update", "Nueva actualización", "Nouvelle mise à jour", "Nova atualização");
    register("يتوفر إصدار أحدث من التطبيق. حدّث الآن للحصول على آخر التحسينات.", "A newer version of the app is available. Update now to get the latest improvements.", "Hay una versión más reciente de la app. Actualiza ahora para tener las últimas mejoras.", "Une version plus récente de l'application est disponible. Mettez à jour pour profiter des dernières améliorations.", "Há uma versão mais recente do app. Atualize agora para ter as últimas melhorias.");
    register("تحديث الآن", "Update now", "Actualizar ahora", "Mettre à jour", "Atualizar agora");
    register("لاحقاً", "Later", "Más tarde", "Plus tard", "Mais tarde");
    register("جارٍ تنزيل التحديث…", "Downloading update…", "Descargando actualización…", "Téléchargement de la mise à jour…", "Baixando atualização…");
    register("تعذّر تنزيل التحديث. تأكد من الاتصال وحاول مرة أخرى.", "Couldn't download the update. Check your connection and try again.", "No se pudo descargar la actualización. Revisa tu conexión e inténtalo de nuevo.", "Impossible de télécharger la mise à jour. Vérifiez votre connexion et réessayez.", "Não foi possível baixar a atualização. Verifique a conexão e tente novamente.");
    register("إعادة المحاولة", "Try again", "Reintentar", "Réessayer", "Tentar novamente");
    register("فعّل السماح بتثبيت التطبيقات لـ El Mal3ab ثم ارجع للتطبيق", "Allow installing apps for El Mal3ab, then come back to the app", "Permite instalar apps para El Mal3ab y vuelve a la app", "Autorisez l'installation d'apps pour El Mal3ab puis revenez à l'app", "Permita instalar apps para o El Mal3ab e volte ao app");
    register("اللغة", "Language", "Idioma", "Langue", "Idioma");
    register("سجّل دخولك بحساب جوجل ليظهر اسمك وصورتك هنا", "Sign in with Google to show your name and photo here", "Accede con Google para mostrar tu nombre y foto aquí", "Connectez-vous avec Google pour afficher votre nom et photo ici", "Entre com o Google para mostrar seu nome e foto aqui");
  }

  /**
   * Builds the value array in the order t expects: index 0 English, 1 Spanish, 2 French, 3
   * Portuguese. HashMap.put replaces any existing array for the same key, so a repeated key keeps
   * only its latest values. Arguments are stored as given, with no checks.
   */
  static void register(String ar, String en, String es, String fr, String pt) {
    // Every call stores exactly four slots. That is what lets t index up to 3 without a bounds
    // check.
    M.put(ar, new String[]{en, es, fr, pt});
  }

  /**
   * When in Arabic mode (or with no language), returns the original key unchanged.
   */
  static String t(String key, String lang) {
    // Arabic is the source language, so the key itself is the display text and no lookup is
    // needed. The comparison is case-sensitive: "AR" does not take this branch and goes on to the
    // lookup.
    if (lang == null || lang.equals("ar")) return key;
    // A key that was never registered, including a null key, yields null here.
    String[] vals = M.get(key);
    // Returning the key keeps the Arabic text on screen instead of an empty label. An untranslated
    // string therefore shows Arabic rather than failing.
    if (vals == null) return key; // fallback to original
    // Maps the language code to an array slot using exact, case-sensitive matches; any other
    // non-null code, "pt" included, selects slot 3. Example: t("بحث", "fr") finds {Search, Buscar,
    // Recherche, Procurar}, so idx becomes 2 and the result is Recherche. With "de" instead, idx
    // is 3 and the result is Procurar.
    int idx = lang.equals("en") ? 0 : lang.equals("es") ? 1 : lang.equals("fr") ? 2 : 3;
    // idx is always between 0 and 3, and register builds every array with four elements, so this
    // access stays in bounds for any stored entry.
    return vals[idx];
  }
}
